package th.co.melneren.example;

import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBMetaData;
import javax.ejb.Handle;
import javax.ejb.HomeHandle;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.Reference;
import javax.naming.spi.ObjectFactory;

import oracle.jdbc.pool.OracleDataSource;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * The JNDI provider of the example: an RMI registry on port 1099 (provider_url) holding the objects an
 * application server would: the DataSource jdbc/OracleDS, an EJB remote and local home, JMS queue and
 * topic objects and a JAX-RPC service. The registry takes the first part of a name only (jdbc of
 * jdbc/OracleDS), so the other names have one part. Local objects are bound as references that this class builds.
 */
public class ExampleNaming implements ObjectFactory {
    static Remote itemHome;

    /** The remote home of the example's item bean. */
    public interface ItemHome extends EJBHome {
        String findName(String itemCd) throws RemoteException;
    }

    /** The local home of the example's item bean. */
    public interface ItemLocalHome extends EJBLocalHome {
        String findName(String itemCd);
    }

    /** The port of the example's item web service. */
    public interface ItemPort extends Remote {
        String getName(String itemCd) throws RemoteException;
    }

    static class ItemHomeBean implements ItemHome {
        public String findName(String itemCd) {
            return "Item " + itemCd;
        }

        public EJBMetaData getEJBMetaData() throws RemoteException {
            throw new RemoteException("no metadata");
        }

        public HomeHandle getHomeHandle() throws RemoteException {
            throw new RemoteException("no handle");
        }

        public void remove(Handle handle) throws RemoteException {
            throw new RemoteException("nothing to remove");
        }

        public void remove(Object key) throws RemoteException {
            throw new RemoteException("nothing to remove");
        }
    }

    public static synchronized void bindAll() throws Exception {
        if (itemHome != null) {
            return;
        }
        LocateRegistry.createRegistry(1099);
        CSTD0068ConfigurationResolver settings = new CSTD0068ConfigurationResolver();
        Hashtable env = new Hashtable();
        env.put(Context.INITIAL_CONTEXT_FACTORY, settings.getProperty("initial_context_factory"));
        env.put(Context.PROVIDER_URL, settings.getProperty("provider_url"));
        Context context = new InitialContext(env);
        String[][] local = {{"jdbc/OracleDS", "javax.sql.DataSource"}, {"local:ejb/ItemLocalHome", ItemLocalHome.class.getName()},
            {"ItemQueue", "javax.jms.Queue"}, {"ItemQueueFactory", "javax.jms.QueueConnectionFactory"},
            {"ItemTopic", "javax.jms.Topic"}, {"ItemTopicFactory", "javax.jms.TopicConnectionFactory"},
            {"ItemService", "javax.xml.rpc.Service"}};
        for (int i = 0; i < local.length; i++) {
            context.rebind(local[i][0], new Reference(local[i][1], ExampleNaming.class.getName(), null));
        }
        itemHome = UnicastRemoteObject.exportObject(new ItemHomeBean(), 0);
        context.rebind("ItemHome", itemHome);
    }

    /** Builds the local objects bound as references. */
    public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env) throws Exception {
        final String type = ((Reference) obj).getClassName();
        if (type.equals("javax.sql.DataSource")) {
            CSTD0068ConfigurationResolver settings = new CSTD0068ConfigurationResolver();
            OracleDataSource ds = new OracleDataSource();
            ds.setURL(settings.getProperty("uri"));
            ds.setUser(settings.getProperty("username"));
            ds.setPassword(settings.getProperty("db_password"));
            return ds;
        }
        final String named = String.valueOf(name);
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {Class.forName(type)}, (proxy, method, args) -> {
            String m = method.getName();
            if (m.equals("getPort")) {
                // a JAX-RPC service hands out its port
                return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {(Class) args[args.length - 1]},
                        (p, portMethod, portArgs) -> "Item " + portArgs[0]);
            } else if (m.equals("findName")) {
                return "Item " + args[0];
            } else if (m.equals("getQueueName") || m.equals("getTopicName") || m.equals("toString")) {
                return named;
            } else if (m.equals("hashCode")) {
                return named.hashCode();
            } else if (m.equals("equals")) {
                return proxy == args[0];
            }
            throw new UnsupportedOperationException(type + "." + m + " is not offered by the example");
        });
    }
}
