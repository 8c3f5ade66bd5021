package th.co.melneren.standard.exception;

import java.io.Serializable;

/**
 * One business error: a message key of the message resources and its substitution values
 * (null for a key-only error).
 */
public class CSTD0058BusinessError implements Serializable
{
        private String errorkey;
        private String[] substitutionValues;

        public CSTD0058BusinessError(String errorkey, String[] substitutionValues)
        {
                this.errorkey = errorkey;
                this.substitutionValues = substitutionValues;
        }

        public String getErrorkey()
        {
                return errorkey;
        }

        public String[] getSubstitutionValues()
        {
                return substitutionValues;
        }
}
