/*
 * Maps the contentSection GraphQL fragment: a section's title, optional button text and link, a
 * layout and a list of content blocks, each with a title, body, image link and link. Mapper reads
 * the fields by position from $responseFields, turns the layout string into a SectionLayout, and
 * maps every block with one reused ContentBlock.Mapper. The marshaller writes the same fields back
 * in the same order. SectionFields.Section calls this mapper when a section's type is
 * ContentSection.
 */
package com.zennetra.content.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.zennetra.content.type.SectionLayout;

import java.util.Collections;
import java.util.List;

/**
 * A content section of a category or gifting page: a title, an optional button, and blocks laid
 * out by layout.
 */
public class ContentSection implements GraphqlFragment {
  /**
   * Each field selected here has a descriptor in $responseFields at the matching position.
   * GiftingPageQuery appends this text to its query document because sectionFields spreads it.
   */
  public static final String FRAGMENT_DEFINITION = "fragment contentSection on ContentSection {\n"
      + "  __typename\n"
      + "  title\n"
      + "  button_title\n"
      + "  button_url\n"
      + "  layout\n"
      + "  content_blocks {\n"
      + "    __typename\n"
      + "    title\n"
      + "    body\n"
      + "    image_url\n"
      + "    url\n"
      + "  }\n"
      + "}";

  /**
   * layout is an enum field, yet map and the marshaller move it as its raw string; content_blocks
   * is a list of objects read with ContentBlock.Mapper.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("button_title", "button_title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("button_url", "button_url", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forEnum("layout", "layout", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forList("content_blocks", "content_blocks", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  final String __typename;
  final String title;
  final String button_title;
  final String button_url;
  final SectionLayout layout;
  final List<ContentBlock> content_blocks;

  public ContentSection(String __typename, String title, String button_title, String button_url,
      SectionLayout layout, List<ContentBlock> content_blocks) {
    this.__typename = __typename;
    this.title = title;
    this.button_title = button_title;
    this.button_url = button_url;
    this.layout = layout;
    // A null block list becomes an empty list, so contentBlocks() never returns null; a non-null
    // list is stored as given.
    this.content_blocks = content_blocks != null ? content_blocks : Collections.<ContentBlock>emptyList();
  }

  public String __typename() {
    return __typename;
  }

  public String title() {
    return title;
  }

  public String buttonTitle() {
    return button_title;
  }

  public String buttonUrl() {
    return button_url;
  }

  public SectionLayout layout() {
    return layout;
  }

  public List<ContentBlock> contentBlocks() {
    return content_blocks;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return writer -> {
      writer.writeString($responseFields[0], __typename);
      writer.writeString($responseFields[1], title);
      writer.writeString($responseFields[2], button_title);
      writer.writeString($responseFields[3], button_url);
      // Writes the constant's raw string: SMALL_GRID goes out as "small_grid", and UNKNOWN__ as
      // "UNKNOWN__" rather than whatever string the server sent.
      writer.writeString($responseFields[4], layout.getRawValue());
      writer.writeList($responseFields[5], content_blocks, (ResponseWriter.ListWriter<ContentBlock>) (items, listItemWriter) -> {
        for (ContentBlock item : items) listItemWriter.writeObject(item.marshaller());
      });
    };
  }

  public static final class Mapper implements ResponseFieldMapper<ContentSection> {
    /**
     * Built once per ContentSection.Mapper and used for every block in the list.
     */
    final ContentBlock.Mapper contentBlockFieldMapper = new ContentBlock.Mapper();

    @Override
    public ContentSection map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      final String title = reader.readString($responseFields[1]);
      final String button_title = reader.readString($responseFields[2]);
      final String button_url = reader.readString($responseFields[3]);
      final String layoutStr = reader.readString($responseFields[4]);
      // safeValueOf compares the string with each constant's rawValue, case-sensitively. For
      // example, "large_grid" gives LARGE_GRID, while "LARGE_GRID", an unlisted value such as
      // "carousel", or a null string all give UNKNOWN__.
      final SectionLayout layout = layoutStr != null ? SectionLayout.Companion.safeValueOf(layoutStr) : SectionLayout.UNKNOWN__;
      // Each element is read as a nested object through the shared block mapper; a null list stays
      // null here and the constructor replaces it.
      final List<ContentBlock> content_blocks = reader.readList($responseFields[5],
          (ResponseReader.ListReader<ContentBlock>) listItemReader -> listItemReader.readObject(
              (ResponseReader.ObjectReader<ContentBlock>) contentBlockFieldMapper::map));
      return new ContentSection(__typename, title, button_title, button_url, layout, content_blocks);
    }
  }

  /**
   * One block of a content section: an image with a title and body that opens url.
   */
  public static class ContentBlock {
    /**
     * Only __typename is declared required, so any of a block's other strings may be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("body", "body", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image_url", "image_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;
    final String title;
    final String body;
    final String image_url;
    final String url;

    public ContentBlock(String __typename, String title, String body, String image_url, String url) {
      this.__typename = __typename;
      this.title = title;
      this.body = body;
      this.image_url = image_url;
      this.url = url;
    }

    public String title() {
      return title;
    }

    public String body() {
      return body;
    }

    public String imageUrl() {
      return image_url;
    }

    public String url() {
      return url;
    }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        writer.writeString($responseFields[0], __typename);
        writer.writeString($responseFields[1], title);
        writer.writeString($responseFields[2], body);
        writer.writeString($responseFields[3], image_url);
        writer.writeString($responseFields[4], url);
      };
    }

    public static final class Mapper implements ResponseFieldMapper<ContentBlock> {
      @Override
      public ContentBlock map(ResponseReader reader) {
        // Arguments follow the descriptor order, which matches the constructor's parameter order:
        // __typename, title, body, image_url, url.
        return new ContentBlock(reader.readString($responseFields[0]), reader.readString($responseFields[1]),
            reader.readString($responseFields[2]), reader.readString($responseFields[3]), reader.readString($responseFields[4]));
      }
    }
  }
}
