/*
 * Lists the tabulation classes, each with an upper-case literal, a fixed submission order number
 * and a flag telling whether the class counts as a general observation. parse and parseIgnoreCase
 * turn a literal back into a constant. getSubmissionComparator sorts constants by the order number
 * rather than by name.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum TabulationClass implements LiteralEnum{
	/**
	 * Order numbers run 1 to 8 in declaration order. Only INTERVENTIONS, EVENTS, FINDINGS and
	 * FINDINGS_ABOUT are general observations.
	 */
	TRIAL_DESIGN("TRIAL DESIGN", 1, false),
	SPECIAL_PURPOSE("SPECIAL PURPOSE", 2, false),
	INTERVENTIONS("INTERVENTIONS", 3, true),
	EVENTS("EVENTS", 4, true),
	FINDINGS("FINDINGS", 5, true),
	FINDINGS_ABOUT("FINDINGS ABOUT", 6, true),
	RELATIONSHIP("RELATIONSHIP", 7, false),
	STUDY_REFERENCE("STUDY REFERENCE", 8, false);

	TabulationClass(@Nonnull String literal, int order, boolean isGeneralObservation){
		this.literal = literal;
		this.order = order;
		this.generalObservation = isGeneralObservation;
	}
	/**
	 * Case-sensitive and space-sensitive: "FINDINGS ABOUT" matches, but "FINDINGS_ABOUT" and
	 * "Findings About" give null.
	 */
	@Nullable
	public static TabulationClass parse(@Nullable String string){
		if(string==null) return null;
		switch(string){
			case SPECIAL_PURPOSE_LITERAL: return SPECIAL_PURPOSE;
			case FINDINGS_LITERAL: return FINDINGS;
			case FINDINGS_ABOUT_LITERAL: return FINDINGS_ABOUT;
			case EVENTS_LITERAL: return EVENTS;
			case INTERVENTIONS_LITERAL: return INTERVENTIONS;
			case TRIAL_DESIGN_LITERAL: return TRIAL_DESIGN;
			case RELATIONSHIP_LITERAL: return RELATIONSHIP;
			case STUDY_REFERENCE_LITERAL: return STUDY_REFERENCE;
			default: return null;
		}
	}

	/**
	 * Every literal is already upper case, so the same constants serve here once the input is
	 * upper-cased: "Trial Design" becomes "TRIAL DESIGN" and gives TRIAL_DESIGN.
	 */
	@Nullable
	public static TabulationClass parseIgnoreCase(@Nullable String string){
		if(string==null) return null;
		switch(string.toUpperCase()){
			case SPECIAL_PURPOSE_LITERAL: return SPECIAL_PURPOSE;
			case FINDINGS_LITERAL: return FINDINGS;
			case FINDINGS_ABOUT_LITERAL: return FINDINGS_ABOUT;
			case EVENTS_LITERAL: return EVENTS;
			case INTERVENTIONS_LITERAL: return INTERVENTIONS;
			case TRIAL_DESIGN_LITERAL: return TRIAL_DESIGN;
			case RELATIONSHIP_LITERAL: return RELATIONSHIP;
			case STUDY_REFERENCE_LITERAL: return STUDY_REFERENCE;
			default: return null;
		}
	}

	public boolean isGeneralObservation(){ return this.generalObservation; }
	@Override @Nonnull public String getLiteral(){ return this.literal; }
	@Nonnull public static Comparator<TabulationClass> getSubmissionComparator(){ return SUBMISSION_COMPARATOR; }
	private int getOrder(){ return this.order; }
	/**
	 * These are compile-time constants, which both parse methods need because they use them as
	 * switch labels.
	 */
	private static final String SPECIAL_PURPOSE_LITERAL = "SPECIAL PURPOSE";
	private static final String FINDINGS_LITERAL = "FINDINGS";
	private static final String FINDINGS_ABOUT_LITERAL = "FINDINGS ABOUT";
	private static final String EVENTS_LITERAL = "EVENTS";
	private static final String INTERVENTIONS_LITERAL = "INTERVENTIONS";
	private static final String TRIAL_DESIGN_LITERAL = "TRIAL DESIGN";
	private static final String RELATIONSHIP_LITERAL = "RELATIONSHIP";
	private static final String STUDY_REFERENCE_LITERAL = "STUDY REFERENCE";
	/**
	 * Compares the order field, so sorting FINDINGS (5) and EVENTS (4) puts EVENTS first. Changing
	 * an order number changes submission sorting without touching declaration order.
	 */
	private static final Comparator<TabulationClass> SUBMISSION_COMPARATOR = Comparator.comparingInt(TabulationClass::getOrder);
	@Nonnull private final String literal;
	private final int order;
	private final boolean generalObservation;
}
