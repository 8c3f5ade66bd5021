/*
 * Stand-in for a printer (none can be had here): a print service lookup whose one, default service is
 * a printer that accepts jobs and writes each as PostScript (through the JDK's PostScript stream print
 * service) to a new file /tmp/std/printer/job-<n>.ps (the folder is named by -Dstd.printer.dir).
 */
package stubs.printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.MultiDocPrintService;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUIFactory;
import javax.print.StreamPrintService;
import javax.print.StreamPrintServiceFactory;
import javax.print.attribute.Attribute;
import javax.print.attribute.AttributeSet;
import javax.print.attribute.HashPrintServiceAttributeSet;
import javax.print.attribute.PrintServiceAttribute;
import javax.print.attribute.PrintServiceAttributeSet;
import javax.print.attribute.standard.PrinterIsAcceptingJobs;
import javax.print.event.PrintServiceAttributeListener;

public class PrinterStandIn extends PrintServiceLookup {
    private static PrintService printer;

    static synchronized PrintService printer() {
        if (printer == null) {
            StreamPrintServiceFactory[] factories = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                    DocFlavor.SERVICE_FORMATTED.PAGEABLE, "application/postscript");
            printer = new Printer(factories[0].getPrintService(new JobFiles()));
        }
        return printer;
    }

    /** The PostScript service, accepting jobs. */
    static class Printer extends StreamPrintService {
        private final StreamPrintService postscript;

        Printer(StreamPrintService postscript) {
            super(null);
            this.postscript = postscript;
        }

        public String getOutputFormat() {
            return postscript.getOutputFormat();
        }

        public String getName() {
            return "std-printer";
        }

        public DocPrintJob createPrintJob() {
            return postscript.createPrintJob();
        }

        /**
         * Listeners are dropped and never called, unlike a print service that reports changes of
         * its attributes.
         */
        public void addPrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public void removePrintServiceAttributeListener(PrintServiceAttributeListener listener) {
        }

        public PrintServiceAttributeSet getAttributes() {
            PrintServiceAttributeSet attributes = new HashPrintServiceAttributeSet(postscript.getAttributes());
            attributes.add(PrinterIsAcceptingJobs.ACCEPTING_JOBS);
            return attributes;
        }

        public <T extends PrintServiceAttribute> T getAttribute(Class<T> category) {
            return category == PrinterIsAcceptingJobs.class ? category.cast(PrinterIsAcceptingJobs.ACCEPTING_JOBS)
                    : postscript.getAttribute(category);
        }

        public DocFlavor[] getSupportedDocFlavors() {
            return postscript.getSupportedDocFlavors();
        }

        public boolean isDocFlavorSupported(DocFlavor flavor) {
            return postscript.isDocFlavorSupported(flavor);
        }

        public Class<?>[] getSupportedAttributeCategories() {
            return postscript.getSupportedAttributeCategories();
        }

        public boolean isAttributeCategorySupported(Class<? extends Attribute> category) {
            return postscript.isAttributeCategorySupported(category);
        }

        public Object getDefaultAttributeValue(Class<? extends Attribute> category) {
            return postscript.getDefaultAttributeValue(category);
        }

        public Object getSupportedAttributeValues(Class<? extends Attribute> category, DocFlavor flavor, AttributeSet attributes) {
            return postscript.getSupportedAttributeValues(category, flavor, attributes);
        }

        public boolean isAttributeValueSupported(Attribute value, DocFlavor flavor, AttributeSet attributes) {
            return postscript.isAttributeValueSupported(value, flavor, attributes);
        }

        public AttributeSet getUnsupportedAttributes(DocFlavor flavor, AttributeSet attributes) {
            return postscript.getUnsupportedAttributes(flavor, attributes);
        }

        public ServiceUIFactory getServiceUIFactory() {
            return null;
        }
    }

    /** Opens a new job file at the first byte of each job. */
    static class JobFiles extends OutputStream {
        private OutputStream out;

        public void write(int b) throws IOException {
            open().write(b);
        }

        public void write(byte[] b, int off, int len) throws IOException {
            open().write(b, off, len);
        }

        private OutputStream open() throws IOException {
            if (out == null) {
                File dir = new File(System.getProperty("std.printer.dir", "/tmp/std/printer"));
                dir.mkdirs();
                out = new FileOutputStream(new File(dir, "job-" + System.nanoTime() + ".ps"));
            }
            return out;
        }

        /**
         * Flush closes the current job file, so the next write starts a new file, where an
         * ordinary OutputStream flush leaves its target open.
         */
        public void flush() throws IOException {
            if (out != null) {
                out.close();
                out = null;
            }
        }
    }

    public PrintService[] getPrintServices(DocFlavor flavor, AttributeSet attributes) {
        return flavor == null || printer().isDocFlavorSupported(flavor) ? new PrintService[] {printer()} : new PrintService[0];
    }

    public PrintService[] getPrintServices() {
        return new PrintService[] {printer()};
    }

    /**
     * No multi-document services are offered, so lookups for them always come back empty.
     */
    public MultiDocPrintService[] getMultiDocPrintServices(DocFlavor[] flavors, AttributeSet attributes) {
        return new MultiDocPrintService[0];
    }

    public PrintService getDefaultPrintService() {
        return printer();
    }
}
