package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * An OID might look like "XX.CXXXXX.term". When XX is the Define 2.0 code list prefix and the middle
 * segment is a "C" NCI code, that segment is stripped, giving "XX.term"; any other OID is returned as is.
 */
public final class NciCodeStripper {

  private NciCodeStripper() {
    super();
  }

  @Nullable
  public static String strip(@Nullable final String oid) {
    // A limit of 3 keeps any further dots inside the tail, so "XX.C123.a.b" becomes "XX.a.b".
    final String[] split = StringSupport.splitPreserveAllTokens(
        oid,
        '.',
        3
    );
    // Anything that didn't split into exactly three segments comes back unchanged.
    if (split != null && 3 == split.length) {
      final String head = split[0];
      final String segment = split[1];
      final String tail = split[2];
      final String codeListPrefix = DefinePrefixes.V2_0.codeList();
      if (!Objects.equals(
          codeListPrefix,
          head
      )) {
        return oid;
      }
      if (!isNciCode(segment)) {
        return oid;
      }
      // A blank tail would leave an OID ending in a dot, so such OIDs are kept whole.
      if (StringSupport.isBlank(tail)) {
        return oid;
      }
      return head + "." + tail;
    } else {
      return oid;
    }
  }

  private static boolean isNciCode(@Nonnull final String nciCode) {
    if (!nciCode.startsWith("C")) {
      return false;
    }
    // Only an uppercase "C" followed by a numeric remainder counts, e.g. "C66742".
    final String number = nciCode.substring(1);
    return StringSupport.isNumeric(number);
  }

}
