/*
 * Maps the sectionFields fragment of a category section, whose section object is either a content
 * section or a scroller section according to its GraphQL type. SectionFields.Mapper reads
 * __typename and the section object. Section.Mapper then tries both type-conditioned fragments
 * against that object, so only the fragment whose condition names the object's __typename is
 * filled and the other stays null. The marshallers run the same way in reverse, writing each
 * fragment that is present into the section's object.
 */
package com.zennetra.content.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;

import java.util.Collections;

/**
 * The section of a page's category section: either a content section or a scroller section (the
 * other one is null).
 */
public class SectionFields implements GraphqlFragment {
  /**
   * Spreads contentSection and scrollerSection inside section, so any query document using this
   * text must also carry those two definitions, as GiftingPageQuery's does.
   */
  public static final String FRAGMENT_DEFINITION = "fragment sectionFields on CategorySection {\n"
      + "  __typename\n"
      + "  section {\n"
      + "    __typename\n"
      + "    ...contentSection\n"
      + "    ...scrollerSection\n"
      + "  }\n"
      + "}";

  /**
   * map reads index 0 then index 1, and the marshaller writes the same indexes.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forObject("section", "section", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  final String __typename;
  final Section section;

  public SectionFields(String __typename, Section section) {
    this.__typename = __typename;
    this.section = section;
  }

  public Section section() {
    return section;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return writer -> {
      writer.writeString($responseFields[0], __typename);
      // A null section is written as a null value under its key.
      writer.writeObject($responseFields[1], section != null ? section.marshaller() : null);
    };
  }

  public static final class Mapper implements ResponseFieldMapper<SectionFields> {
    final Section.Mapper sectionFieldMapper = new Section.Mapper();

    @Override
    public SectionFields map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      // The section mapper works on a nested reader over the section object, so its fragments are
      // matched against that object's __typename, not the category section's.
      final Section section = reader.readObject($responseFields[1], (ResponseReader.ObjectReader<Section>) sectionFieldMapper::map);
      return new SectionFields(__typename, section);
    }
  }

  public static class Section {
    /**
     * Each fragment entry carries a type condition, and the reader applies it only when the
     * object's __typename equals the named type. For example, {"__typename":"ScrollerSection",...}
     * fills the scroller fragment and leaves the content one null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Collections.singletonList(ResponseField.Condition.typeCondition(new String[] {"ContentSection"}))),
      ResponseField.forFragment("__typename", "__typename", Collections.singletonList(ResponseField.Condition.typeCondition(new String[] {"ScrollerSection"})))
    };

    final String __typename;
    final ContentSection contentSection;
    final ScrollerSection scrollerSection;

    public Section(String __typename, ContentSection contentSection, ScrollerSection scrollerSection) {
      this.__typename = __typename;
      this.contentSection = contentSection;
      this.scrollerSection = scrollerSection;
    }

    public ContentSection contentSection() {
      return contentSection;
    }

    public ScrollerSection scrollerSection() {
      return scrollerSection;
    }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        writer.writeString($responseFields[0], __typename);
        // Only a present fragment writes, and both write into the same object as __typename.
        if (contentSection != null) writer.writeFragment(contentSection.marshaller());
        if (scrollerSection != null) writer.writeFragment(scrollerSection.marshaller());
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Section> {
      final ContentSection.Mapper contentSectionFieldMapper = new ContentSection.Mapper();
      final ScrollerSection.Mapper scrollerSectionFieldMapper = new ScrollerSection.Mapper();

      @Override
      public Section map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Gives null unless __typename is ContentSection, so callers tell the kind by testing
        // contentSection() and scrollerSection() for null; a type matching neither leaves both
        // null.
        final ContentSection contentSection = reader.readFragment($responseFields[1], (ResponseReader.ObjectReader<ContentSection>) contentSectionFieldMapper::map);
        final ScrollerSection scrollerSection = reader.readFragment($responseFields[2], (ResponseReader.ObjectReader<ScrollerSection>) scrollerSectionFieldMapper::map);
        return new Section(__typename, contentSection, scrollerSection);
      }
    }
  }
}
