/*
 * Two Struts actions and their form. Upload passes one file, or a list of two, from UploadForm to
 * the CSTD2020DataFileUpload instance and turns a CSTD0056CommonException into Struts errors.
 * ShowMessages builds such an exception holding two error keys and adds an info message. Both
 * actions save what they produce on the request and forward by name, so the page decides how it is
 * shown.
 */
package th.co.melneren.example;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.fileupload.CSTD2020DataFileUpload;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;

/** The example's Struts actions. */
public class ExampleActions {

    /** The form of the upload page: a file id and one or two files. */
    public static class UploadForm extends ActionForm {
        /**
         * Struts fills these fields from the multipart fields fileId, file1 and file2 through the
         * setters below.
         */
        private String fileId;
        private FormFile file1;
        private FormFile file2;

        public String getFileId() { return fileId; }
        public void setFileId(String fileId) { this.fileId = fileId; }
        public FormFile getFile1() { return file1; }
        public void setFile1(FormFile file1) { this.file1 = file1; }
        public FormFile getFile2() { return file2; }
        public void setFile2(FormFile file2) { this.file2 = file2; }
    }

    /** Uploads the data file(s) and shows the framework's messages. */
    public static class Upload extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res)
                throws Exception {
            UploadForm upload = (UploadForm) form;
            try {
                CSTD2020DataFileUpload uploader = CSTD2020DataFileUpload.getInstance();
                // A missing or zero-size second file means a single upload. Otherwise both files
                // go to the uploader together as one list.
                if (upload.getFile2() == null || upload.getFile2().getFileSize() == 0) {
                    uploader.doUpload(upload.getFileId(), upload.getFile1(), "SCR2020", "USER1", 4096);
                } else {
                    ArrayList files = new ArrayList();
                    files.add(upload.getFile1());
                    files.add(upload.getFile2());
                    uploader.doUploadMultiple(upload.getFileId(), files, "SCR2020", "USER1", 4096);
                    // Only the two-file branch adds the MSTD0099AINF message here.
                    ActionMessages done = new ActionMessages();
                    done.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("MSTD0099AINF"));
                    saveMessages(req, done);
                }
            } catch (CSTD0056CommonException e) {
                // The exception's error list becomes Struts errors. The forward to result is the
                // same whether the upload failed or not.
                saveErrors(req, CSTD0054ErrorUtil.getErrors(getClass(), e));
            }
            return mapping.findForward("result");
        }
    }

    /** Puts errors and messages on the request, as an action that found a problem does. */
    public static class ShowMessages extends Action {
        public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse res) {
            CSTD0056CommonException e = CSTD0054ErrorUtil.generateError("MSTD0011AERR", "items.csv");
            // This adds a second key, with a null argument, to the exception built above, so both
            // errors reach saveErrors together.
            CSTD0054ErrorUtil.generateError(e, "MSTD7049BWRN", (String) null);
            saveErrors(req, CSTD0054ErrorUtil.getErrors(getClass(), e));
            ActionMessages messages = new ActionMessages();
            messages.add(ActionMessages.GLOBAL_MESSAGE, new ActionMessage("MSTD0099AINF"));
            saveMessages(req, messages);
            return mapping.findForward("page");
        }
    }
}
