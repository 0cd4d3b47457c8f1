/*
 * An AspectJ around closure that, when the segment advice proceeds, unpacks the captured source,
 * options, callback and join point and runs the metrics-collecting validation body.
 */
package net.belvelor.api.validator;

import net.belvelor.core.callback.EngineCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidatorUtils$AjcClosure3 extends AroundClosure { 
public ValidatorUtils$AjcClosure3(Object[] args) { 
super(args); 
} 
@Override
public Object run(Object[] args) { 
Object[] state = this.state;
return ValidatorUtils.validate_aroundBody2((ValidatorSource)state[0], (ValidatorOptions)state[1], (EngineCallback)state[2], (JoinPoint)state[3]); 
} 
}
