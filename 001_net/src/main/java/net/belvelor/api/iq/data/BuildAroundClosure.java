/*
 * Around-closure whose state array holds a builder at index 0 and a join point at index 1; run
 * hands both to buildBody.
 */
package net.belvelor.api.iq.data;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class BuildAroundClosure extends AroundClosure {

	public BuildAroundClosure(Object[] args) {
		super(args);
	}

	public Object run(Object[] args) {
		Object[] state = this.state;
		IQData.Builder builder = (IQData.Builder)state[0];
		JoinPoint thisJoinPoint = (JoinPoint)state[1];
		return IQData.Builder.buildBody(builder, thisJoinPoint);
	}
}
