/*
 * Carries one record's id and feature class, both set through the constructor, with an optional
 * entity type and id name, plus a second id, entity type and symbol URL for an autolocated match.
 * Every other field starts null and each setter simply overwrites its field, so nothing here
 * checks that the fields fit together.
 */
package psdi.pluss.common;

public class MxDataHolder {
	private Long mxId; 
	private Long autolocatedMxId; 
	/**
	 * Starts false; the autolocated fields are stored and read independently of this flag.
	 */
	private boolean autolocate = false;
	private String featureClass;
	private String entityType;
	private String autolocatedEntityType;
	private String mxIdName;
	private String autolocateSymbolUrl;
	
	public String getMxIdName() {
		return mxIdName;
	}
	public void setMxIdName(String mxIdName) {
		this.mxIdName = mxIdName;
	}
	public String getEntityType() {
		return entityType;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
	/**
	 * Either argument may be null; the constructor does not check.
	 */
	public MxDataHolder(Long mxId, String featureClass) {
		this.mxId = mxId;
		this.featureClass = featureClass;
	}
	public Long getMxId() {
		return mxId;
	}
	public void setMxId(Long mxId) {
		this.mxId = mxId;
	}
	public Long getAutolocatedMxId() {
		return autolocatedMxId;
	}
	public void setAutolocatedMxId(Long autolocatedMxId) {
		this.autolocatedMxId = autolocatedMxId;
	}
	public boolean isAutolocate() {
		return autolocate;
	}
	public void setAutolocate(boolean autolocate) {
		this.autolocate = autolocate;
	}
	public String getFeatureClass() {
		return featureClass;
	}
	public void setFeatureClass(String featureClass) {
		this.featureClass = featureClass;
	}
	public String getAutolocatedEntityType() {
		return autolocatedEntityType;
	}
	public void setAutolocatedEntityType(String autolocatedEntityType) {
		this.autolocatedEntityType = autolocatedEntityType;
	}
	public void setAutolocateSymbolUrl(String url) {
		this.autolocateSymbolUrl = url;
	}
	public String getAutolocateSymbolUrl(){
		return autolocateSymbolUrl;
	}
}
