/*
 * An AspectJ around closure that the define validation segment proceeds through; it unpacks the
 * captured source, options, callback and join point and runs the define validation body.
 */
package net.belvelor.api.validator;

import net.belvelor.core.callback.EngineCallback;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidatorUtils$AjcClosure5 extends AroundClosure { 
public ValidatorUtils$AjcClosure5(Object[] args) { 
super(args); 
} 
@Override
public Object run(Object[] args) { 
Object[] state = this.state;
return ValidatorUtils.validateDefine_aroundBody4((ValidatorSource)state[0], (ValidatorOptions)state[1], (EngineCallback)state[2], (JoinPoint)state[3]); 
} 
}
