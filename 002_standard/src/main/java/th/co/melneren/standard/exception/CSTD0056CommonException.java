/*
 * Checked exception that carries either a text message or a CSTD0055ErrorList, plus an error index
 * that stays 0 until setErrIndex is called.
 */
package th.co.melneren.standard.exception;

public class CSTD0056CommonException extends Exception
{
        protected CSTD0055ErrorList errorList = null;
		protected int errIndex;
		public int getErrIndex() {
			return errIndex;
		}
			
		public void setErrIndex(int errIndex) {
			this.errIndex = errIndex;
		}
        /**
         * Constructor 1
         */
        public CSTD0056CommonException()
        {
                super();
        }

        /**
         * Constructor 2
         */
        public CSTD0056CommonException(String msg)
        {
                super(msg);
        }

        /**
         * Constructor 3
         */
        public CSTD0056CommonException(CSTD0055ErrorList errorList)
        {
                // The implicit no-argument super call leaves getMessage() returning null, so the
                // details are in getErrorList().
                this.errorList = errorList;
        }
        
       public CSTD0055ErrorList getErrorList() {
               return errorList;
       }
       
       public void setErrorList(CSTD0055ErrorList list) {
               errorList = list;
       }
}
