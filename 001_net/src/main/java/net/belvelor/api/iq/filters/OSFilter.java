/*
 * Qualification filter that fails when OSUtils reports the running operating system as prohibited,
 * logging that OS name at error level, and passes otherwise.
 */
package net.belvelor.api.iq.filters;

import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.core.model.Request;
import net.belvelor.core.utils.OSUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OSFilter implements QualificationFilter {
	private static final Logger LOGGER = LoggerFactory.getLogger(OSFilter.class);

	@Override
	public String getName() {
		return "Allowed OS check";
	}
	
	@Override
	public boolean qualify(Request request) {
		if (OSUtils.isProhibitedOS()) {
			LOGGER.error("Operating system {} is not allowed", OSUtils.getOSName());
			return false;
		} else {
			return true;
		}
	}
}
