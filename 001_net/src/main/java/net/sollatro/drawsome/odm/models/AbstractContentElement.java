package net.sollatro.drawsome.odm.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Element with text content. The content is a plain field kept apart from the attribute bag, so
 * deepCopyCommon has to copy it explicitly or copies would lose their text.
 */
public abstract class AbstractContentElement extends AbstractElement {
    @Nullable
    private String content;

    /**
     * Construct an uninitialized object.
     */
    protected AbstractContentElement() {
    }

    /**
     * Construct from the given element content.
     *
     * @param content element content
     */
    protected AbstractContentElement(@Nullable String content) {
        this.content = content;
    }

    @Nullable
    @Override
    public String getElementContent() {
        return this.content;
    }

    /**
     * Set the element content.
     *
     * @param content element content
     */
    public void setElementContent(@Nullable String content) {
        this.content = content;
    }

    @Override
    protected void deepCopyCommon(@Nonnull AbstractElement copy) {
        // The copy must be an AbstractContentElement. Otherwise this cast throws
        // ClassCastException.
        AbstractContentElement contentCopy = (AbstractContentElement)copy;
        super.deepCopyCommon(contentCopy);
        // The string reference is shared with the copy. Strings are immutable, so this is still a
        // full copy.
        contentCopy.setElementContent(this.content);
    }
}
