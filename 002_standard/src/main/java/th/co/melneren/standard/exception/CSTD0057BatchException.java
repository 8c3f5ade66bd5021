package th.co.melneren.standard.exception;

import java.util.ArrayList;

public class CSTD0057BatchException extends java.lang.Exception
{
        /**
         * This field contains updated count of processed query.
         */
        private int[] 				intQueryResult;

        /**
         * This field contains error code returned by DBMS
         */
        private int					errorCode;

        /**
         * This field indicated the index of query which cause batch
         * exception occurred.
         */
        private int					queryIndex;

        /**
         * This field used to describe the exception's detail.
         */
        private String				stMessage;

        /**
         * This field contains error messages.
         */
        private ArrayList 			errorList;

		private Exception originalException;

        public ArrayList getErrorList() {
			return errorList;
		}

		public void setErrorList(ArrayList list) {
			errorList = list;
		}

        /**
         * @return Returns the queryIndex.
         */
        public int getQueryIndex()
        {
                return queryIndex;
        }

        /**
         * @param queryIndex The queryIndex to set.
         */
        public void setQueryIndex(int queryIndex)
        {
                this.queryIndex = queryIndex;
        }

        /**
         * @return Returns the stMessage.
         */
        public String getStMessage()
        {
                return stMessage;
        }

        /**
         * @return Returns the errorCode.
         */
        public int getErrorCode()
        {
                return errorCode;
        }

        /**
         * @param errorCode The errorCode to set.
         */
        public void setErrorCode(int errorCode)
        {
                this.errorCode = errorCode;
        }

        /**
         * @return Returns the intQueryResult.
         */
        public int[] getIntQueryResult()
        {
                return intQueryResult;
        }

        /**
         * @param intQueryResult The intQueryResult to set.
         */
        public void setIntQueryResult(int[] intQueryResult)
        {
                this.intQueryResult = intQueryResult;
        }

		public CSTD0057BatchException(int[] intQueryResult, int errorCode, String stErrorMessage)
		{
                super(stErrorMessage);
                String stMessage = null;
                
                //translate an error message, if it's possible
                if (errorCode == 1)
                        stMessage = "Unique constraint violated.";
                else if (errorCode == 2291)
                        stMessage = "Foreign Key Constraint violated";
                else
                        stMessage = stErrorMessage;

                //store the message into exception
                this.intQueryResult = intQueryResult;
                this.stMessage = stMessage;
                this.errorCode = errorCode;
        }

		private String getConstraintName(String stMessage)
		{
			int intStart	= stMessage.indexOf('(') + 7;
			int intEnd		= stMessage.indexOf(')');

			return stMessage.substring(intStart, intEnd);
		}

        /**
         * Constructor with a message only.
         * @param stMessage String Message to specified in this Exception.
         */
        public CSTD0057BatchException(String stMessage)
        {
                super(stMessage);
                this.stMessage = stMessage;
        }

        public CSTD0057BatchException(String stMessage,Exception originalException)
        {
                super(stMessage);
                this.stMessage = stMessage;
                this.originalException = originalException;
        }

        public CSTD0057BatchException(Exception originalException)
         {
                 super(originalException.getMessage());
                 this.originalException = originalException;
         }

        public Exception getOriginalException() {
                return originalException;
        }

        public void setOriginalException(Exception e) {
                originalException = e;
        }

}
