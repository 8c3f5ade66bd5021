/*
 * Tests the file store over FTP and over SSH, using the database and the file servers that StandIn
 * starts in class setup. upload and response build a Struts upload and a servlet response for the
 * store to work with, so a full round trip runs without a container. In that round trip, upload
 * returns a file ID, the stored bytes and their TB_M_UPLOAD_FILE row are checked, download writes
 * the bytes and a filename header into the captured response, and delete removes the file and
 * flags its row. A last test checks the size limit and the refusal of empty files through their
 * business error keys.
 */
package th.co.melneren.standard.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.upload.FormFile;
import org.junit.BeforeClass;
import org.junit.Test;

import th.co.melneren.standard.StandIn;
import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.exception.CSTD0058BusinessError;

/** The file store on an FTP and an SSH server of this machine. */
public class CSTD0070FTPFileTest {

    @BeforeClass
    public static void servers() throws Exception {
        StandIn.database();
        StandIn.fileServers();
    }

    /** An uploaded file as Struts hands it to an action. */
    static FormFile upload(final String name, final byte[] data) {
        // The setters do nothing and the getters return the fixed name and bytes. Each
        // getInputStream call starts a fresh stream over the same array.
        return new FormFile() {
            public String getContentType() { return "application/octet-stream"; }
            public void setContentType(String type) { }
            public int getFileSize() { return data.length; }
            public void setFileSize(int size) { }
            public String getFileName() { return name; }
            public void setFileName(String fileName) { }
            public byte[] getFileData() { return data; }
            public InputStream getInputStream() { return new ByteArrayInputStream(data); }
            public void destroy() { }
        };
    }

    /** The response of a servlet: its headers and body. */
    static HttpServletResponse response(final Map<String, String> headers, final ByteArrayOutputStream body) {
        // A dynamic proxy answers every response method. getOutputStream returns a stream that
        // copies each byte into body. setHeader and addHeader record the header as text in
        // headers, where a later value replaces an earlier one. Every other call returns null.
        return (HttpServletResponse) Proxy.newProxyInstance(getClassLoader(), new Class[] {HttpServletResponse.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("getOutputStream")) {
                        return new ServletOutputStream() {
                            public void write(int b) { body.write(b); }
                        };
                    }
                    if (method.getName().startsWith("setHeader") || method.getName().startsWith("addHeader")) {
                        headers.put((String) args[0], String.valueOf(args[1]));
                    }
                    return null;
                });
    }

    static ClassLoader getClassLoader() {
        return CSTD0070FTPFileTest.class.getClassLoader();
    }

    static void storesFetchesAndDeletes(boolean useFTP) throws Exception {
        CSTD0070FTPFile store = CSTD0070FTPFile.getInstance();
        byte[] data = ("report data " + useFTP).getBytes();
        // The arguments are the upload, the user, a module code, a size limit of 1024 and the
        // transport flag. The size-limit test below exceeds this limit with a file of 1100 times
        // 1024 bytes.
        String fileId = store.uploadFile(upload("report.txt", data), "USER1", "std", 1024, useFTP);
        assertTrue(fileId, fileId.startsWith("F"));
        // The stored file is named by its file ID under upload/STD of the server root, so the
        // lower-case module std is stored in an upper-case folder.
        File stored = new File(StandIn.FILE_ROOT + "/upload/STD/" + fileId);
        assertArrayEquals(data, Files.readAllBytes(stored.toPath()));
        assertEquals("report.txt", StandIn.value("SELECT ORIGINAL_FILE_NAME FROM TB_M_UPLOAD_FILE WHERE FILE_ID = ?", fileId));

        Map<String, String> headers = new HashMap<String, String>();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        store.downloadFile(fileId, response(headers, body), 1024, useFTP);
        assertArrayEquals(data, body.toByteArray());
        // The original file name comes back quoted after filename= in one of the recorded headers.
        assertTrue(headers.toString(), headers.toString().contains("filename=\"report.txt\""));

        // Deleting removes the stored file but keeps the table row, marking it with delete flag Y.
        assertTrue(store.deleteFile(fileId, "USER1", useFTP));
        assertFalse(stored.exists());
        assertEquals("Y", StandIn.value("SELECT DELETE_FLAG FROM TB_M_UPLOAD_FILE WHERE FILE_ID = ?", fileId));
    }

    @Test
    public void storesFilesOverFtp() throws Exception {
        storesFetchesAndDeletes(true);
    }

    @Test
    public void storesFilesOverSsh() throws Exception {
        storesFetchesAndDeletes(false);
    }

    @Test
    public void limitsSizeAndRefusesEmptyFiles() throws Exception {
        // Sizes are counted in units of 1024 bytes: 1100 is over the 1024 limit passed below, and
        // 0 gives an empty file. keys holds the expected error key for each case, matched by
        // index.
        String[][] cases = {{"photo.jpg", "1100"}, {"notes.txt", "0"}};
        String[] keys = {"MSTD1033AERR", "MSTD1028AERR"};
        for (int i = 0; i < cases.length; i++) {
            try {
                CSTD0070FTPFile.getInstance().uploadFile(upload(cases[i][0], new byte[Integer.parseInt(cases[i][1]) * 1024]),
                        "USER1", "STD", 1024, true);
                fail(cases[i][0]);
            } catch (CSTD0056CommonException e) {
                // The key is read from the first business error in the exception's error list.
                assertEquals(keys[i], ((CSTD0058BusinessError) e.getErrorList().getErrorList().get(0)).getErrorkey());
            }
        }
    }
}
