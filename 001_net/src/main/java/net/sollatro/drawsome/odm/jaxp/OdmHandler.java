/*
 * Receives SAX callbacks and builds an OdmDocument by passing each element to the ElementState at
 * the top of a stack, starting from a RootState. startElement asks the current state for a child
 * state and pushes it along with a fresh text buffer. characters appends to the top buffer, and
 * endElement pops both stacks and hands any non-empty text to the popped state. The handler is
 * also the OdmParseContext given to every state. Unexpected elements and text go to registered
 * listeners, while SAX warnings and errors are stored as OdmSchemaError values.
 */
package net.sollatro.drawsome.odm.jaxp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.ElementData;
import net.sollatro.drawsome.odm.OdmSchemaError;
import net.sollatro.drawsome.odm.OdmSchemaErrorLevel;
import net.sollatro.drawsome.odm.XmlNamespaceUriPrefix;
import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.UnrecognizedElement;
import net.sollatro.drawsome.utils.StringSupport;

import org.xml.sax.Attributes;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public final class OdmHandler extends DefaultHandler implements OdmParseContext {
  /**
   * The pattern is lazy and case-insensitive and takes the first double-quoted href. For data
   * type="text/xsl" href="a.xsl" the uri group is a.xsl. An href in single quotes does not match.
   */
  @Nonnull private final static Pattern HREF_PATTERN =
      Pattern.compile("href=\"(?<uri>.+?)\"", Pattern.CASE_INSENSITIVE);

  /**
   * stateStack and contentStack are pushed together in startElement and popped together in
   * endElement, so they always have the same depth.
   */
  @Nonnull private final Deque<ElementState> stateStack = new ArrayDeque<>();
  @Nonnull private final Deque<StringBuilder> contentStack = new ArrayDeque<>();
  @Nonnull private final RootState rootState = new RootState();

  @Nonnull private final Set<Consumer<ElementData>> unexpectedElementListeners =
      new LinkedHashSet<>();
  @Nonnull private final Set<Consumer<String>> unexpectedTextListeners = new LinkedHashSet<>();

  @Nonnull private final List<OdmSchemaError> schemaErrors = new ArrayList<>();
  /**
   * These are the namespace prefixes currently in scope, added by startPrefixMapping and removed
   * by endPrefixMapping. They are copied into each schema error when it is recorded.
   */
  @Nonnull private final Map<String, String> prefixToUriMappings = new HashMap<>();
  /**
   * When this is null, every element goes to the current state's acceptChild.
   */
  @Nullable private Predicate<ElementData> elementFilter;
  @Nullable private String stylesheetUri;

  /**
   * The bottom buffer collects text outside any element, and the root state receives the document
   * element. Together they keep the peeks in startElement and characters from finding an empty
   * stack.
   */
  OdmHandler() {
    this.contentStack.push(new StringBuilder());
    this.stateStack.push(rootState);
  }

  @Nullable
  public String getStylesheetUri() {
    return this.stylesheetUri;
  }

  @Nullable
  public OdmDocument getDocument() {
    return this.rootState.getDocument();
  }

  @Nullable
  public UnrecognizedElement getUnrecognizedElement() {
    return this.rootState.getUnrecognizedElement();
  }

  @Nonnull
  public Collection<OdmSchemaError> getSchemaErrors() {
    // Returns the handler's own list, so errors reported after this call also appear in it.
    return this.schemaErrors;
  }

  public void addUnexpectedElementListener(@Nonnull Consumer<ElementData> listener) {
    Objects.requireNonNull(listener);
    // A LinkedHashSet ignores a listener instance that is already registered and notifies
    // listeners in the order they were added.
    this.unexpectedElementListeners.add(listener);
  }

  public void addUnexpectedElementListeners(@Nonnull Collection<Consumer<ElementData>> listeners) {
    for (Consumer<ElementData> listener : listeners) {
      addUnexpectedElementListener(listener);
    }
  }

  public void addUnexpectedTextListener(@Nonnull Consumer<String> listener) {
    Objects.requireNonNull(listener);
    this.unexpectedTextListeners.add(listener);
  }

  public void addUnexpectedTextListeners(@Nonnull Collection<Consumer<String>> listeners) {
    for (Consumer<String> listener : listeners) {
      addUnexpectedTextListener(listener);
    }
  }

  public void setElementFilter(@Nullable Predicate<ElementData> predicate) {
    this.elementFilter = predicate;
  }

  @Override
  public void startPrefixMapping(@Nonnull String prefix, @Nonnull String uri) {
    Objects.requireNonNull(prefix);
    Objects.requireNonNull(uri);
    // Binding a prefix again replaces its previous URI in the map.
    this.prefixToUriMappings.put(prefix, uri);
  }

  @Override
  public void endPrefixMapping(@Nonnull String prefix) {
    Objects.requireNonNull(prefix);
    this.prefixToUriMappings.remove(prefix);
  }

  @Override
  public void startElement(@Nonnull String uri, @Nonnull String localName,
      @Nonnull String qName, @Nonnull Attributes attributes) {
    this.contentStack.push(new StringBuilder());

    ElementData elementData = buildElementData(uri, localName, qName, attributes);

    ElementState current = this.stateStack.peek();
    assert current != null;

    // An element the filter rejects gets a null parent. Its UnrecognizedElement is therefore
    // discarded by a no-op setter, but the element listeners are still notified.
    if (this.elementFilter != null && !this.elementFilter.test(elementData)) {
      ElementState child = newUnexpectedState(null, elementData);
      this.stateStack.push(child);
    } else {
      ElementState child = current.acceptChild(this, elementData);
      this.stateStack.push(child);
    }
  }

  @Nonnull
  private static ElementData buildElementData(@Nonnull String uri, @Nonnull String localName,
      @Nonnull String qName, @Nonnull Attributes attributes) {
    return ElementData.builder()
        .setUri(uri)
        .setLocalName(localName)
        .setQualifiedName(qName)
        .setAttributes(attributes)
        .build();
  }

  @Override
  public void endElement(@Nonnull String uri, @Nonnull String localName, @Nonnull String qName) {
    // Each element's buffer only holds text written directly inside it. For <A>x<B>y</B>z</A>, B
    // receives "y" and A receives "xz".
    StringBuilder contents = this.contentStack.pop();
    ElementState current = this.stateStack.pop();

    // Only empty text is skipped. Whitespace-only text is still passed to acceptContent.
    if (contents.length() > 0) {
      current.acceptContent(this, contents.toString());
    }
  }

  @Override
  public void characters(@Nonnull char[] ch, int start, int length) {
    StringBuilder current = this.contentStack.peek();
    assert current != null;
    current.append(ch, start, length);
  }

  @Override
  public void processingInstruction(@Nonnull String target, @Nonnull String data) {
    // Only xml-stylesheet instructions are read. A later one with a non-blank href replaces an
    // earlier URI, and a blank or missing href leaves the earlier URI in place.
    if ("xml-stylesheet".equals(target)) {
      Matcher matcher = HREF_PATTERN.matcher(data);
      String uri = matcher.find() ? matcher.group("uri") : null;

      if (!StringSupport.isBlank(uri)) {
        this.stylesheetUri = uri;
      }
    }
  }

  @Nonnull
  @Override
  public ElementState newUnexpectedState(@Nonnull ElementData element,
      @Nonnull Consumer<UnrecognizedElement> setter) {
    // Listeners are notified before the UnrecognizedElement is built. The setter then decides
    // where that element is stored, if anywhere.
    notifyElementListeners(element);

    UnrecognizedElement unrecognized = new UnrecognizedElement(element.getQualifiedName());
    // The element's attributes are kept as the unrecognized element's values.
    unrecognized.setValues(element.getAttributes());
    setter.accept(unrecognized);

    return new UnrecognizedState(unrecognized);
  }

  @Nonnull
  @Override
  public ElementState newLeafState(@Nonnull AbstractElement element) {
    return new LeafState(element);
  }

  @Override
  public void reportUnexpectedElement(@Nonnull ElementData element) {
    Objects.requireNonNull(element);
    notifyElementListeners(element);
  }

  private void notifyElementListeners(@Nonnull ElementData element) {
    for (Consumer<ElementData> listener : this.unexpectedElementListeners) {
      listener.accept(element);
    }
  }

  @Override
  public void reportUnexpectedContent(@Nullable String contents) {
    // Blank text is dropped here, so text listeners only see text that is not blank.
    if (StringSupport.isBlank(contents)) {
      return;
    }

    notifyTextListeners(contents);
  }

  private void notifyTextListeners(@Nonnull String text) {
    for (Consumer<String> listener : this.unexpectedTextListeners) {
      listener.accept(text);
    }
  }

  @Override
  public void warning(@Nonnull SAXParseException e) {
    notify(OdmSchemaErrorLevel.WARNING, e);
  }

  @Override
  public void error(@Nonnull SAXParseException e) {
    notify(OdmSchemaErrorLevel.ERROR, e);
  }

  @Override
  public void fatalError(@Nonnull SAXParseException e) {
    // Unlike DefaultHandler's default, which throws the exception, a fatal error is recorded here
    // like the other levels and nothing is thrown.
    notify(OdmSchemaErrorLevel.FATAL, e);
  }

  private void notify(@Nonnull OdmSchemaErrorLevel level, @Nonnull Throwable exception) {
    OdmSchemaError.Builder builder = OdmSchemaError.builder()
        .setLevel(level)
        .setException(exception);

    // Each error gets the prefix bindings in scope when it was reported, in HashMap iteration
    // order.
    for (Map.Entry<String, String> entry : prefixToUriMappings.entrySet()) {
      builder.addUriPrefixMapping(new XmlNamespaceUriPrefix(entry.getKey(), entry.getValue()));
    }

    this.schemaErrors.add(builder.build());
  }
}
