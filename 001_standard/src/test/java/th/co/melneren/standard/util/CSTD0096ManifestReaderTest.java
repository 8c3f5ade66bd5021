/*
 * Reads two manifest sections through CSTD0096ManifestReader and checks their title and version,
 * then expects readManifest with an unknown section name to throw CSTD0056CommonException whose
 * first business error has key MSTD7070BERR.
 */
package th.co.melneren.standard.util;

import static org.junit.Assert.assertEquals;

import java.util.jar.Attributes;

import org.junit.Test;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;

/** The sections of the built jars' manifests (run after the jars are packaged: mvn package). */
public class CSTD0096ManifestReaderTest {

    @Test
    public void readsTheSectionsOfTheJars() throws Exception {
        CSTD0096ManifestReader reader = new CSTD0096ManifestReader();
        Attributes library = reader.getJSTDLibraryManifest();
        assertEquals("Standard base library", library.getValue("Implementation-Title"));
        assertEquals("1.0", reader.getJSCDSharedManifest().getValue("Implementation-Version"));
        try {
            reader.readManifest("th/co/melneren/standard/db/CSTD0061DirectSQLAdapter.class", "jNoSuchSection");
        } catch (CSTD0056CommonException e) {
            assertEquals("MSTD7070BERR",
                    ((CSTD0058BusinessError) e.getErrorList().getErrorList().get(0)).getErrorkey());
            // Returning here is the only way to pass; reaching the throw below means no exception
            // was raised.
            return;
        }
        throw new AssertionError("unknown section found");
    }
}
