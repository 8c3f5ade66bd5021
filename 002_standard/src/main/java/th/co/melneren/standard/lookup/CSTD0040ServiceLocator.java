package th.co.melneren.standard.lookup;

import java.rmi.Remote;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.EJBHome;
import javax.ejb.EJBLocalHome;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.Topic;
import javax.jms.TopicConnectionFactory;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;
import javax.sql.DataSource;
import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

import th.co.melneren.standard.exception.CSTD0056CommonException;
import th.co.melneren.standard.log.CSTD0050CommonLogger;
import th.co.melneren.standard.util.CSTD0054ErrorUtil;
import th.co.melneren.standard.util.CSTD0068ConfigurationResolver;

/**
 * To obtain Remote or Local Home, JDBC connections, JMS (Java Message Service) resources
 * and Web service resources
 * 
 * 
 */

public class CSTD0040ServiceLocator {
	
	private Context context;

	/**
	 * One map holds homes, service ports, queues, topics and factories, keyed by lookup name. Each
	 * name must always stand for the same kind of object, or a cast on a cached entry fails.
	 */
	private Map cache;

	private static CSTD0040ServiceLocator instance;

	private static CSTD0068ConfigurationResolver resolver = null;


	private CSTD0040ServiceLocator() throws CSTD0056CommonException {
		// Must run before getInitialContext, which reads this static resolver to build the naming
		// properties.
		resolver = new CSTD0068ConfigurationResolver();
		context = getInitialContext();
		cache = Collections.synchronizedMap(new HashMap());
	}

	/**
	 * To uniquely create the instance of the ServiceLocator
	 */
	public static CSTD0040ServiceLocator getInstance() throws CSTD0056CommonException {
		// Created on the first call; later calls return the same instance, with its context and
		// cache.
		if (instance == null) {
			instance = new CSTD0040ServiceLocator();
			return instance;
		} else {
			return instance;
		}
	}

	/**
	 * Get the Local EJB Home using the JNDI name in ejb-local-ref
	 * @return EJBLocalHome Stub for the Home
	 * @param jndiHomeName  local name available in the naming services.
	 */
	public EJBLocalHome getLocalHome(String jndiHomeName) throws CSTD0056CommonException  {
		
	
		EJBLocalHome home = null;

		// The cache key includes the prefix, e.g. "Foo" is looked up and cached as
		// "local:ejb/Foo", so it never collides with a global name "Foo".
		String jndiLookup =
			new StringBuffer("local:ejb/").append(jndiHomeName).toString();

		try {
			if (cache.containsKey(jndiLookup)) {

				home = (EJBLocalHome) cache.get(jndiLookup);

			} else {
				home = (EJBLocalHome) context.lookup(jndiLookup);
				// Only successful lookups are cached; after a NamingException, the next call asks
				// the naming service again.
				cache.put(jndiLookup, home);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		}

		return home;
	}

	/**
	 * Get the Remote EJB Home using the JNDI name 
	 * @return EJBHome Stub for the Home
	 * @param jndiLookup       global name available in the naming services.
	 * @param className        Remote Home Interface Class
	 */
	public EJBHome getRemoteHome(String jndiLookup, Class className) throws CSTD0056CommonException {
		EJBHome home = null;

		try {
			if (cache.containsKey(jndiLookup)) {

				home = (EJBHome) cache.get(jndiLookup);

			} else {
				Object objref = context.lookup(jndiLookup);
				// A remote home must go through narrow before the cast, as RMI-IIOP requires; a
				// plain cast of the looked-up object may fail.
				Object obj = PortableRemoteObject.narrow(objref, className);
				home = (EJBHome) obj;
				cache.put(jndiLookup, home);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		}

		return home;
	}

	/**
	 * Get the Connection using the JNDI name 
	 * @return Connection 
	 * @param jndiName     name available in the naming services.
	 */
	public Connection getConnection(String jndiName) throws CSTD0056CommonException {
		Connection conn = null;

		try {
			// Neither the data source nor the connection is cached. Each call gets a fresh
			// connection, and the caller must close it.
			DataSource ds = (DataSource) context.lookup(jndiName);
			conn = ds.getConnection();
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		} catch (SQLException sex) {
			CSTD0050CommonLogger.logStackTrace(sex);
			CSTD0054ErrorUtil.handleSystemException(sex);
		}

		return conn;
	}
	
		/**
		 * Get Initial Context 
		 * @return Context InitialContext 
		 */
		public static Context getInitialContext() throws CSTD0056CommonException {
			InitialContext initContext = null;
	
			try {
				// The provider URL and factory class come from the configuration resolver. The
				// resolver is only set once the singleton has been constructed.
				Properties prop = new Properties();
				prop.put(
					"java.naming.provider.url",
					resolver.getProperty("provider_url"));
				prop.put(
					"java.naming.factory.initial",
					resolver.getProperty("initial_context_factory"));
				initContext = new InitialContext(prop);
			} catch (NamingException ne) {
				CSTD0050CommonLogger.logStackTrace(ne);
				CSTD0054ErrorUtil.handleSystemException(ne);
			}
	
			return initContext;
		}

	/**
	 * Get Service Port
	 * @return Service Port 
	 */
	public Remote getServicePort(String jndiName, Class className) throws CSTD0056CommonException  {

		Remote servicePort = null;

		try {
			if (cache.containsKey(jndiName)) {
				servicePort = (Remote) cache.get(jndiName);

			} else {
				Service service = (Service) context.lookup(jndiName);
				// The port, not the Service, is cached. Later calls with the same jndiName return
				// the port for the className of the first call, whatever className they pass.
				servicePort = service.getPort(className);
				cache.put(jndiName, servicePort);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		} catch (ServiceException se) {
			CSTD0050CommonLogger.logStackTrace(se);
			CSTD0054ErrorUtil.handleSystemException(se);
		}

		return servicePort;
	}
	/**
	 * Get the JMS Queue using the JNDI name 
	 * @return Queue
	 * @param queueName     name available in the naming services.
	 */
	public Queue getQueue(String queueName) throws CSTD0056CommonException  {
		Queue queue = null;
		try {
			if (cache.containsKey(queueName)) {
				queue = (Queue) cache.get(queueName);
			} else {
				queue = (Queue) context.lookup(queueName);
				cache.put(queueName, queue);
			}
		} catch (NamingException e) {
			CSTD0050CommonLogger.logStackTrace(e);
			CSTD0054ErrorUtil.handleSystemException(e);
		}
		return queue;
	}

	/**
	 * Get QueueConnectionFactory using the JNDI name 
	 * @return QueueConnectionFactory
	 * @param queueConnFactoryName     name available in the naming services.
	 */
	public QueueConnectionFactory getQueueConnectionFactory(String queueConnFactoryName) 
	throws CSTD0056CommonException {
		QueueConnectionFactory qConnFactory = null;
		try {
			if (cache.containsKey(queueConnFactoryName)) {
				qConnFactory =
					(QueueConnectionFactory) cache.get(queueConnFactoryName);
			} else {
				qConnFactory =
					(QueueConnectionFactory) context.lookup(queueConnFactoryName);
				cache.put(queueConnFactoryName, qConnFactory);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		}
		return qConnFactory;
	}

	/**
	 * Get the JMS Topic using the JNDI name 
	 * @return Topic
	 * @param topicName     name available in the naming services.
	 */
	public Topic getTopic(String topicName) throws CSTD0056CommonException  {
		Topic topic = null;
		try {
			if (cache.containsKey(topicName)) {
				topic = (Topic) cache.get(topicName);
			} else {
				topic = (Topic) context.lookup(topicName);
				cache.put(topicName, topic);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		}
		return topic;
	}
	
	/**
	 * Get TopicConnectionFactory using the JNDI name 
	 * @return TopicConnectionFactory
	 * @param tConFactoryName     name available in the naming services.
	 */
	public TopicConnectionFactory getTopicConnectionFactory(String tConFactoryName) throws CSTD0056CommonException {
		TopicConnectionFactory topicConnFactory = null;
		try {
			if (cache.containsKey(tConFactoryName)) {
				topicConnFactory =
					(TopicConnectionFactory) cache.get(tConFactoryName);
			} else {
				topicConnFactory =
					(TopicConnectionFactory) context.lookup(tConFactoryName);
				cache.put(tConFactoryName, topicConnFactory);
			}
		} catch (NamingException ne) {
			CSTD0050CommonLogger.logStackTrace(ne);
			CSTD0054ErrorUtil.handleSystemException(ne);
		}
		return topicConnFactory;
	}

	
}
