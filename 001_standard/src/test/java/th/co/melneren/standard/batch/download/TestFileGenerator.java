/*
 * Writes one text file of 40000 numbered lines per argument into the base generator's download
 * folder and registers each file after closing it; any exception goes to the error utility.
 */
package th.co.melneren.standard.batch.download;

import java.io.FileWriter;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;

/** An external generator (EXT_XLS_GEN): one file of 400 KB per parameter, named after it; "slow" waits 20 s first. */
public class TestFileGenerator extends CSTD0092AbstractFileGenerator {
    public void executeGenerate(String[] args) throws CSTD0056CommonException {
        try {
            // The length check lets an empty argument list pass without failing; "slow" still gets
            // its own file, because the loop starts at index 0.
            if (args.length > 0 && args[0].equals("slow")) {
                Thread.sleep(20000);
            }
            for (int i = 0; i < args.length; i++) {
                String name = functionId + "_" + args[i] + ".xls";
                FileWriter w = new FileWriter(downloadDir + "/" + name);
                for (int j = 0; j < 40000; j++) {
                    w.write(args[i] + " row " + j + "\n");
                }
                w.close();
                registerNewExcelFile(name);
            }
        } catch (Exception e) {
            CSTD0054ErrorUtil.handleSystemException(e);
        }
    }
}
