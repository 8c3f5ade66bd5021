package th.co.melneren.standard.exception;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The ordered list of business errors (CSTD0058BusinessError) carried by CSTD0056CommonException.
 */
public class CSTD0055ErrorList implements Serializable
{
        private ArrayList errorList;

        public CSTD0055ErrorList()
        {
                errorList = new ArrayList();
        }

        /**
         * Keeps the given list (and its order) as the content.
         */
        public CSTD0055ErrorList(ArrayList list)
        {
                errorList = (list == null) ? new ArrayList() : list;
        }

        /**
         * Appends an error with its substitution values, stored as given.
         */
        public void AddError(String key, String[] substitutionValues)
        {
                errorList.add(new CSTD0058BusinessError(key, substitutionValues));
        }

        /**
         * Appends a key-only error: its substitution values are null.
         */
        public void AddError(String key)
        {
                AddError(key, null);
        }

        public ArrayList getErrorList()
        {
                return errorList;
        }
}
