/*
 * Holds constants of the command-line tool: a fixed, immutable map from encoding labels to the
 * charset to read them with in place of the one the JVM would pick.
 */
package net.sollatro.oce.utils;

import com.google.common.collect.ImmutableMap;

import java.nio.charset.Charset;
import java.util.Map;

import net.sollatro.oce.model.SupportedEncodingLabels;

/**
 * CLI constants.
 */
public final class Constants {

	/**
	 * Labels read with a wider charset than the JVM gives them: GB2312 and EUC-CN name the subset of GBK
	 * that files written under those labels exceed in practice.
	 */
	public static final Map<SupportedEncodingLabels, Charset> OVERRIDDEN_ENCODINGS = ImmutableMap.of(
			SupportedEncodingLabels.GB2312, Charset.forName("GBK"),
			SupportedEncodingLabels.EUCCN, Charset.forName("GBK"));

	/**
	 * Private, so the class, which holds only static values, is never instantiated.
	 */
	private Constants() {
	}
}
