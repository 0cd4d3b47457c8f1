/*
 * Names the standards a define version recognises, one nullable getter per standard, and
 * translates a name between versions by matching the same getter on both sides.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Collection;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public interface DefineStandards {
	@Nonnull
	DefineStandards V1_0 = new DefineStandardsV1();
	@Nonnull
	DefineStandards V2_0 = new DefineStandardsV2();
	@Nonnull
	DefineStandards V2_1 = new DefineStandardsV21();
	/**
	 * Keeps the order sdtm, adam, send, sendAr, sendDart, sendGenetox, bimo and drops getters that
	 * return null.
	 */
	@Nonnull
	public default Collection<String> getStandardNames() {
		final Stream<String> names = Stream.of(
			this.sdtm(),
			this.adam(),
			this.send(),
			this.sendAr(),
			this.sendDart(),
			this.sendGenetox(),
			this.bimo()
		);

		return names.filter(Objects::nonNull).collect(Collectors.toList());
	}
	@Nullable
	public String sdtm();
	@Nullable
	public String adam();
	@Nullable
	public String send();
	@Nullable
	public String sendAr();
	@Nullable
	public String sendDart();
	@Nullable
	public String sendGenetox();
	@Nullable
	public String bimo();
	@Nullable
	public default String translate(@Nullable String name, @Nonnull DefineVersion to) {
		Objects.requireNonNull(to);
		final Stream<Function<DefineStandards, String>> getters = Stream.of(
			DefineStandards::sdtm,
			DefineStandards::send,
			DefineStandards::adam,
			DefineStandards::sendAr,
			DefineStandards::sendDart,
			DefineStandards::sendGenetox,
			DefineStandards::bimo
		);

		return getters
			.filter((s) -> name != null && Objects.equals(name, s.apply(this)))
			.findFirst()
			.map((g) -> g.apply(to.standards()))
			.orElse(name);
	}
}
