package th.co.melneren.standard.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;

/**
 * Base DAO Class
 * 
 * To make all the DAO Class
 * have common implementation of tasks 
 * that are specific to each service.
 */
 
public class CSTD0060BaseDAO {

	/**
	 * constructor of class CSTD0060BaseDAO
	 */
	 public CSTD0060BaseDAO() {
	 
    }

	/**
	 * Stub for Insert(INS) operation
	 *
	 *	@param				: object of the straight SQL
	 *	@exception			: SQLException
	 */
	public void insert(Object obParams)	throws	SQLException{

	}
	
	/**
	 * Stub for Insert(INS) operation
	 *
	 *	@param				: object of the straight SQL , flag for success or fail of execution
	 *	@exception			: SQLException
	 */
	public int[] insert(Object obParams, boolean bVerbose)	throws	SQLException{
		// The base class only returns null. Subclasses that support this overload must override
		// it, and callers of the base version must handle null.
		return null;
	}	
	
	/**
	 * Stub for Update(UPD) operation
	 *
	 *	@param				: object of the straight SQL
	 *	@exception			: SQLException
	 */	
	public void update(Object obParams)	throws	SQLException{

	}
   	
	/**
	 * Stub for Update(UPD) operation
	 *
	 *	@param				: object of the straight SQL
	 *	@exception			: SQLException
	 */	
	public void update(Connection con , Object obParams)	throws	SQLException{

	}	
	/**
	 * Stub for Delete(DEL) operation
	 *
	 *	@param				: object of the straight SQL
	 *	@exception			: SQLException
	 */	
	public void delete(Object obParams)	throws	SQLException{

	}
	
	/**
	 * Stub for paged retrieval
	 *
	 *	@param				: rows per page, current page
	 *	@return				: ArrayList of records and maxPage
	 *	@exception			: SQLException
	 */	
	public ArrayList getRecordsPerPage(int intRowsPerPage, int intCurrentPage) throws	SQLException{
		// The base class only returns null. Subclasses give the paged list and max page, so
		// callers of the base version must handle null.
		return null;
	}
	
}
