package psdi.pluss.app.plussgis.helper;

/**
 * Holds one layer of a map service as MapUtil reads it: its id, name, parent id (-1 at the top),
 * sublayer ids and group path.
 */
public class MapServiceLayerInfo
{
	private Integer layerID;
	private String layerName;
	private Integer parentId;
	private Integer[] sublayersId;
	private String layerGroup;

	public Integer getLayerID()
	{
		return layerID;
	}

	public void setLayerID(Integer layerID)
	{
		this.layerID = layerID;
	}

	public String getLayerName()
	{
		return layerName;
	}

	public void setLayerName(String layerName)
	{
		this.layerName = layerName;
	}

	public Integer getParentId()
	{
		return parentId;
	}

	public void setParentId(Integer parentId)
	{
		this.parentId = parentId;
	}

	public Integer[] getSublayersId()
	{
		return sublayersId;
	}

	public void setSublayersId(Integer[] sublayersId)
	{
		this.sublayersId = sublayersId;
	}

	public String getLayerGroup()
	{
		return layerGroup;
	}

	public void setLayerGroup(String layerGroup)
	{
		this.layerGroup = layerGroup;
	}
}
