/*
 * Qualification filter that passes a request only while the expiration date read by
 * ExpirationUtils lies in the future. When Resources.EXPIRE_IN_DAYS is zero or negative it passes
 * at once, and any exception while reading the date is logged and fails the check.
 */
package net.belvelor.api.iq.filters;

import java.util.Date;

import net.belvelor.api.Resources;
import net.belvelor.api.iq.QualificationFilter;
import net.belvelor.core.model.Request;
import net.belvelor.utils.ExpirationUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExpirationFilter implements QualificationFilter {
	private static final Logger LOGGER = LoggerFactory.getLogger(ExpirationFilter.class);

	@Override
	public String getName() {
		return "Expiration date check";
	}
	
	@Override
	public boolean qualify(Request request) {
		// Skip the check if we're not expiring anything
		if(Resources.EXPIRE_IN_DAYS <= 0) {
			return true;
		}

		final Date expirationDate;
		try {
			expirationDate = ExpirationUtils.readExpirationDate();
		} catch (Exception e) {
			LOGGER.error("Failed to parse build date. IQ failed!", e);
			return false;
		}

		// The difference must be strictly positive, so a date equal to the current millisecond
		// already fails.
		if (expirationDate.getTime() - (new Date()).getTime() > 0) {
			return true;
		} else {
			return false;
		}
	}
}
