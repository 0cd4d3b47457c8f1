/*
 * Around closure that carries the five convert arguments in its state array. Running it casts them
 * back in order and calls ConverterUtils.convertBody.
 */
package net.belvelor.api.converter;

import java.io.File;

import net.belvelor.api.model.Source;
import net.belvelor.core.callback.EngineCallback;
import net.belvelor.core.model.FileType;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ConvertAroundClosure extends AroundClosure {
  
  public ConvertAroundClosure(Object[] args) {
    super(args);
  }
  
  @Override
  public Object run(Object[] args) {
    // The args passed to run are ignored. The state array must hold source, dest, type, callback
    // and join point in exactly this order.
    Object[] state = this.state;
    return ConverterUtils.convertBody((Source) state[0], (File) state[1], (FileType) state[2], (EngineCallback) state[3],
        (JoinPoint) state[4]);
  }
}
