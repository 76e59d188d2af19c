package psdi.pluss.common.command;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.util.List;

/**
 * Shows the current record using the listed layers and the attribute matches.
 */
public class ShowCurRecCommand extends FacesCommand {
	/**
	 * featureclass such as linearlayer,facility
	 */
	private String featureClass;
	
	/**
	 * Layers to show
	 */
	private List<String> layers;
	
	/**
	 * The mxId object
	 */
	@Deprecated
	private Long mxId;

    /**
     * Label of the record
     */
	private String label;
	
	@Deprecated
	private String mxIdName;
	
	/**
	 * Parameter of attribute matching
	 */
	private String[] columnNames = new String[0];
	
	/**
	 * Attribute value of the parameter of attribute matching
	 */
	private String[] columnValues = new String[0];
	
	
	private String autolocateEntity;

    /**
     * Autolocated entity num
     */
	private String autolocateEntityNum;

    /**
     * Autolocated entity column
     */
	private String autolocateEntityColumn;
	
	private String autolocateFeatureNum;
	
	/**
	 * Whether this request is the result of autolocation
	 */
	private boolean isAutolocate = Boolean.FALSE;


    public String getAutolocateEntity() {
        return autolocateEntity;
    }
    public void setAutolocateEntity(String autolocateEntity) {
        this.autolocateEntity = autolocateEntity;
    }

    /**
     * True if this request is the result of autolocation
     */
    public Boolean isAutolocate() {
        return isAutolocate;
    }
    public void setAutolocate(Boolean isAutolocate) {
        this.isAutolocate=isAutolocate;
    }

    public String getMxIdName() {
        return mxIdName;
    }
    public void setMxIdName(String mxIdName) {
        this.mxIdName = mxIdName;
    }

    /**
     * Asset/Location's type (eg: 'facility' or 'linearlayer')
     */
    public String getFeatureClass() {
        return featureClass;
    }
    public void setFeatureClass(String featureClass) {
        this.featureClass = featureClass;
    }

    
    /**
	 * @return the mxId
	 */
	public Long getMxId() {
		return mxId;
	}
	public void setMxId(Integer id) {
		// A null Integer throws here.
		this.mxId = Long.parseLong(id.toString());
	}
	public void setMxId(Long mxId) {
		this.mxId = mxId;
	}
	
	public void setMxId(String mxId) {
		// Throws NumberFormatException if the text is not a whole number in long range.
		this.mxId = Long.parseLong(mxId);
	}

    public String getLabel() {
        return label;
    }
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * toJson is overridden, so this list is not used for the JSON output.
     */
    @Override
    public String[] getParamMethods() {
        return new String[] { "getFeatureClass", "getMxId", "getMxIdName", "getLabel", "isAutolocate", "getSymbolFilePath" };
    }

	public List<String> getLayers() {
		return layers;
	}

	public void setLayers(List<String> layers) {
		this.layers = layers;
	}

	public String[] getColumnNames() {
		return columnNames;
	}

	public void setColumnNames(String[] columnNames) {
		this.columnNames = columnNames;
	}

	public String[] getColumnValues() {
		return columnValues;
	}

	public void setColumnValues(String[] columnValues) {
		this.columnValues = columnValues;
	}
	
	/**
	 * @return the autolocateEntityNum
	 */
	public String getAutolocateEntityNum() {
		return autolocateEntityNum;
	}
	
	/**
	 * @param autolocateEntityNum the autolocateEntityNum to set
	 */
	public void setAutolocateEntityNum(String autolocateEntityNum) {
		this.autolocateEntityNum = autolocateEntityNum;
	}
	/**
	 * @return the autolocateFeatureNum
	 */
	public String getAutolocateFeatureNum() {
		return autolocateFeatureNum;
	}
	
	/**
	 * @param autolocateFeatureNum the autolocateFeatureNum to set
	 */
	public void setAutolocateFeatureNum(String autolocateFeatureNum) {
		this.autolocateFeatureNum = autolocateFeatureNum;
	}
	
	/**
	 * @return the autolocateEntityColumn
	 */
	public String getAutolocateEntityColumn() {
		return autolocateEntityColumn;
	}
	
	/**
	 * @param autolocateEntityColumn the autolocateEntityColumn to set
	 */
	public void setAutolocateEntityColumn(String autolocateEntityColumn) {
		this.autolocateEntityColumn = autolocateEntityColumn;
	}
	
	/**
	 * Builds the showCurrent operation from the layers, the matching
	 * attributes and, when autolocating, the autolocate details.
	 *
	 * @return
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject toJson() {
		JSONArray layers = new JSONArray();
		// A null layer list gives an empty array.
		if (this.getLayers() != null) {
			for (String t : this.getLayers()) {
				layers.add(t);
			}
		}
		
        JSONObject attributeObj = new JSONObject();	       
        // Each name is paired with the value at the same index, so columnValues must be at least
        // as long as columnNames. If a name repeats, the later value wins. Empty arrays give {}.
        for (int i = 0; i < this.getColumnNames().length; i++) {
        	attributeObj.put(this.getColumnNames()[i], this.getColumnValues()[i]);
        }
		
		JSONObject paramsObj = new JSONObject();
        paramsObj.put("layers", layers);
        paramsObj.put("matchAttributes", attributeObj);
        // isAutolocate is always sent. The four autolocate fields are sent only when it is true,
        // so unset ones go out as null.
        paramsObj.put("isAutolocate", this.isAutolocate());
        if (this.isAutolocate()) {
        	// The key is "autolocatedEntity", which differs from the field name.
        	paramsObj.put("autolocatedEntity", this.getAutolocateEntity());
        	paramsObj.put("autolocateEntityNum", this.getAutolocateEntityNum());
        	paramsObj.put("autolocateEntityColumn", this.getAutolocateEntityColumn());
        	paramsObj.put("autolocateFeatureNum", this.getAutolocateFeatureNum());
        }
        
        JSONObject json = new JSONObject();
        json.put("operation", "showCurrent");
        json.put("params", paramsObj);
		
		return json;
	}
    
    
}
