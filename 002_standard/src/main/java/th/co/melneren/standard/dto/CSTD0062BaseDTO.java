/*
 * Serializable DTO contract whose implementations fill themselves from a CSTD0063StandardHash.
 */
package th.co.melneren.standard.dto;

import java.io.Serializable;

import th.co.melneren.standard.util.CSTD0063StandardHash;

public interface CSTD0062BaseDTO extends Serializable{
	
	public void setAll(CSTD0063StandardHash hash);
}
