package th.co.melneren.example;

import java.io.File;

import net.sf.jasperreports.engine.JasperCompileManager;

import org.apache.catalina.Context;
import org.apache.catalina.startup.Tomcat;

import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * The example web application: the host's part that loads the framework's tags, servlet helpers and
 * the Struts upload, in embedded Tomcat (http://localhost:8080/std/), with the JNDI provider of
 * ExampleNaming. Run with bin/example from the project folder.
 */
public class ExampleServer {

    public static Tomcat start(int port) throws Exception {
        ExampleNaming.bindAll();
        // the example's report templates, compiled into the template folder (jr_template_folder)
        String templates = new CSTD0068ConfigurationResolver().getProperty("jr_template_folder");
        for (File jrxml : new File("example/src/main/reports").listFiles()) {
            JasperCompileManager.compileReportToFile(jrxml.getPath(), templates + jrxml.getName().replace(".jrxml", ".jasper"));
        }
        Tomcat tomcat = new Tomcat();
        tomcat.setPort(port);
        tomcat.setBaseDir("/tmp/std/tomcat");
        tomcat.getConnector();
        Context context = tomcat.addWebapp("/std", new File("example/src/main/webapp").getAbsolutePath());
        context.setParentClassLoader(ExampleServer.class.getClassLoader());
        tomcat.start();
        return tomcat;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).getServer().await();
    }
}
