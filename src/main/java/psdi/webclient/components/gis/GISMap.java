/*
 * Map component that adds no behaviour of its own: both render and initialize hand straight to the
 * bound component base class, so its status code and setup apply unchanged.
 */
package psdi.webclient.components.gis;

import java.lang.reflect.InvocationTargetException;

import psdi.webclient.system.controller.BoundComponentInstance;

public class GISMap extends BoundComponentInstance
{

  /**
   * @throws java.lang.reflect.InvocationTargetException
   * @throws java.lang.IllegalAccessException
   * @throws java.lang.NoSuchMethodException
   */
  public int render() throws NoSuchMethodException, IllegalAccessException, InvocationTargetException
  {
    return super.render();
  }

  public void initialize()
  {
    super.initialize();
  }




}
