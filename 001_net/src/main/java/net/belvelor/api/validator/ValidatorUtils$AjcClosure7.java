/*
 * An AspectJ around closure passed to the metrics collector's advice; proceeding unpacks the six
 * captured values, in the order toValidatorMetrics stored them, and builds validator metrics from
 * the validation result.
 */
package net.belvelor.api.validator;

import net.sollatro.validator.api.model.ConfigOptions;
import net.sollatro.validator.api.model.ValidationResult;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class ValidatorUtils$AjcClosure7 extends AroundClosure { 
public ValidatorUtils$AjcClosure7(Object[] args) { 
super(args); 
} 
@Override
public Object run(Object[] args) { 
Object[] state = this.state;
return ValidatorUtils.toValidatorMetrics_aroundBody6((ValidatorSource)state[0], (ValidationResult)state[1], (ValidatorOptions)state[2], (ConfigOptions)state[3], (ValidatorMetrics.Builder)state[4], (JoinPoint)state[5]); 
} 
}
