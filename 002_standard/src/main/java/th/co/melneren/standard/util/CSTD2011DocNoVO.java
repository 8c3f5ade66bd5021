package th.co.melneren.standard.util;

/**
 * <p>Object เก็บ DocNo Seq ที่อ่านได้จาก DB</p>
 * 
 */
public class CSTD2011DocNoVO {

    /**
     * Holds one row from TB_M_SEQ or TB_M_HIST_SEQ. Numeric fields start at -1, which also marks a
     * null column, and dates are DD/MM/YYYY text.
     */
    private String _strSeqCode = null;
    private String _strSeqKey = null;
    /**
     * Last number handed out. The next one is this plus one.
     */
    private int _intCurrenValue = -1;
    private int _intStartValue = -1;
    private String _strDocNoFormat = null;
    
    private String _strCreatedDT = null;
    private String _strCreatedBY = null;
    
    private int _intStartMonth = -1;
    /**
     * Read from TB_M_SEQ as DD/MM/YYYY. On flag 4 it becomes HISTORY_KEY of the new history row.
     */
    private String _strUpdateDT = null;
    private String _strUpdatedBY = null;
    /**
     * Finds a history row, and for flags 1 and 4 it also becomes UPDATE_DT of TB_M_SEQ, so it must
     * then hold a DD/MM/YYYY date.
     */
    private String _strHistory_key = null;
    private String _strDateInDocNo = null;
    private String _strSeqNoFormat = null;
    /**
     * CURRENT_VALUE + 1, zero padded to the X width of the format.
     */
    private String _strSeqInDocNo = null;
    
    /**
     * START_VALUE padded the same way. Only getDocNoInf fills it.
     */
    private String _strSeqInDocNo2 = null;
    
    public CSTD2011DocNoVO() {
        super();
    }

    /**
     * @return Returns the startMonth.
     */
    public int getStartMonth() {
        return _intStartMonth;
    }

    /**
     * @param startMonth The startMonth to set.
     */
    public void setStartMonth(int startMonth) {
        _intStartMonth = startMonth;
    }
    /**
     * @return Returns the seqKey.
     */
    public String getSeqKey() {
        return _strSeqKey;
    }
    /**
     * @param seqKey The seqKey to set.
     */
    public void setSeqKey(String seqKey) {
        _strSeqKey = seqKey;
    }
    /**
     * @return Returns the currentValue.
     */
    public int getCurrenValue() {
        return _intCurrenValue;
    }
    /**
     * @param intCurrentValue The currentValue to set.
     */
    public void setCurrenValue(int intCurrentValue) {
        _intCurrenValue = intCurrentValue;
    }
    /**
     * @return Returns the startValue.
     */
    public int getStartValue() {
        return _intStartValue;
    }
    /**
     * @param intStartValue The startValue to set.
     */
    public void setStartValue(int intStartValue) {
        _intStartValue = intStartValue;
    }
    /**
     * @return Returns the docNoFormat.
     */
    public String getDocNoFormat() {
        return _strDocNoFormat;
    }
    /**
     * @param strDocNoFormat The docNoFormat to set.
     */
    public void setDocNoFormat(String strDocNoFormat) {
        _strDocNoFormat = strDocNoFormat;
    }
    /**
     * @return Returns the seqCode.
     */
    public String getSeqCode() {
        return _strSeqCode;
    }
    /**
     * @param strSeqCode The seqCode to set.
     */
    public void setSeqCode(String strSeqCode) {
        _strSeqCode = strSeqCode;
    }
	/**
	 * @return Returns the updateDT.
	 */
	public String getUpdateDT() {
		return _strUpdateDT;
	}
	/**
	 * @param strUpdateDT The updateDT to set.
	 */
	public void setUpdateDT(String strUpdateDT) {
		_strUpdateDT = strUpdateDT;
	}
	
	/**
	 * @return Returns the history_key.
	 */
	public String getHistoryKey() {
		return _strHistory_key;
	}
	/**
	 * @param history_key The history_key to set.
	 */
	public void setHistoryKey(String history_key) {
		_strHistory_key = history_key;
	}
	
	/**
	 * @return Returns the dateInDocNo.
	 */
	public String getDateInDocNo() {
		return _strDateInDocNo;
	}
	/**
	 * @param dateInDocNo The dateInDocNo to set.
	 */
	public void setDateInDocNo(String dateInDocNo) {
		_strDateInDocNo = dateInDocNo;
	}
	
	/**
	 * @return Returns the seqInDocNo.
	 */
	public String getSeqInDocNo() {
		return _strSeqInDocNo;
	}
	/**
	 * @param seqInDocNo The seqInDocNo to set.
	 */
	public void setSeqInDocNo(String seqInDocNo) {
		_strSeqInDocNo = seqInDocNo;
	}
	
	/**
	 * @return Returns the seqNoFormat.
	 */
	public String getSeqNoFormat() {
		return _strSeqNoFormat;
	}
	/**
	 * @param seqNoFormat The seqNoFormat to set.
	 */
	public void setSeqNoFormat(String seqNoFormat) {
		_strSeqNoFormat = seqNoFormat;
	}
	
	/**
	 * @return Returns the createdBY.
	 */
	public String getCreatedBY() {
		return _strCreatedBY;
	}
	/**
	 * @param createdBY The createdBY to set.
	 */
	public void setCreatedBY(String createdBY) {
		_strCreatedBY = createdBY;
	}
	
	/**
	 * @return Returns the createdDT.
	 */
	public String getCreatedDT() {
		return _strCreatedDT;
	}
	/**
	 * @param createdDT The createdDT to set.
	 */
	public void setCreatedDT(String createdDT) {
		_strCreatedDT = createdDT;
	}
	
	/**
	 * @return Returns the updatedBY.
	 */
	public String getUpdatedBY() {
		return _strUpdatedBY;
	}
	/**
	 * @param updatedBY The updatedBY to set.
	 */
	public void setUpdatedBY(String updatedBY) {
		_strUpdatedBY = updatedBY;
	}
	
	public String getSeqInDocNo2() {
		return _strSeqInDocNo2;
	}
	public void setSeqInDocNo2(String seqInDocNo2) {
		_strSeqInDocNo2 = seqInDocNo2;
	}
}
