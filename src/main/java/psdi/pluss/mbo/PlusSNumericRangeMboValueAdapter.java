/*
 * Checks that a field's numeric value lies within an inclusive range, after the base validation
 * has run. A failing value raises a message that carries both bounds. The class is abstract, so a
 * concrete subclass must supply the adapter.
 */
package psdi.pluss.mbo;

import java.rmi.RemoteException;

import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.security.UserInfo;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public abstract class PlusSNumericRangeMboValueAdapter extends MboValueAdapter
{
  /**
   * Both bounds start at 0.0, so until setRange is called only an exact zero passes validate.
   */
  protected double min;
  protected double max;
  
  public PlusSNumericRangeMboValueAdapter()
  {}
  
  public PlusSNumericRangeMboValueAdapter(MboValue source)
  {
    super(source);
  }
  
  public void setRange(double min, double max)
  {
    this.min = min;
    this.max = max;
  }
  
  @Override
  public void validate() throws MXException, RemoteException
  {
    super.validate();
    
    double value = getMboValue().getDouble();
    // The range is inclusive: with min 1 and max 10, the value 10 passes and 10.5 throws.
    if ((value < min) || (value > max))
    {
      Object[] params =
      { min, max };
      // When bidirectional text is enabled, each bound becomes a string shaped for the user's
      // language before it fills the message.
      if (BidiUtils.isBidiEnabled()) // [Bi-di Supp]
      {
        UserInfo userInfo = mboValue.getMbo().getUserInfo();
        params[0] = BidiUtils.buildAndPush("", "", String.valueOf(params[0]), userInfo.getLangCode());
        params[1] = BidiUtils.buildAndPush("", "", String.valueOf(params[1]), userInfo.getLangCode());
      }
      throw new MXApplicationException("pluss", "value_outside_range", params);
    }
  }
}
