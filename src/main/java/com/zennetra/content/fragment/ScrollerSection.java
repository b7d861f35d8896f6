/*
 * Maps the scrollerSection GraphQL fragment: a title, a link, a button text, a recommendations
 * flag, a product limit and an optional row count. Mapper reads the fields by position from
 * $responseFields and substitutes false and 0 for a missing flag or limit, while rows stays
 * nullable. The marshaller writes the fields back in the same order. SectionFields.Section calls
 * this mapper when a section's type is ScrollerSection.
 */
package com.zennetra.content.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;

import java.util.Collections;

/**
 * A scroller section of a category or gifting page: up to limit products of the catalog at url
 * (or the user's recommendations for it), shown in rows rows.
 */
public class ScrollerSection implements GraphqlFragment {
  public static final String FRAGMENT_DEFINITION = "fragment scrollerSection on ScrollerSection {\n"
      + "  __typename\n"
      + "  title\n"
      + "  url\n"
      + "  button_title\n"
      + "  is_recommendations\n"
      + "  limit\n"
      + "  rows\n"
      + "}";

  /**
   * is_recommendations and limit are declared required and stored as primitives; rows is optional
   * and kept as an Integer, so a missing count stays distinct from 0.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("button_title", "button_title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forBoolean("is_recommendations", "is_recommendations", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("limit", "limit", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("rows", "rows", null, true, Collections.<ResponseField.Condition>emptyList())
  };

  final String __typename;
  final String title;
  final String url;
  final String button_title;
  final boolean is_recommendations;
  final int limit;
  final Integer rows;

  public ScrollerSection(String __typename, String title, String url, String button_title,
      boolean is_recommendations, int limit, Integer rows) {
    this.__typename = __typename;
    this.title = title;
    this.url = url;
    this.button_title = button_title;
    this.is_recommendations = is_recommendations;
    this.limit = limit;
    this.rows = rows;
  }

  public String title() {
    return title;
  }

  public String url() {
    return url;
  }

  public String buttonTitle() {
    return button_title;
  }

  public boolean isRecommendations() {
    return is_recommendations;
  }

  public int limit() {
    return limit;
  }

  public Integer rows() {
    return rows;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return writer -> {
      writer.writeString($responseFields[0], __typename);
      writer.writeString($responseFields[1], title);
      writer.writeString($responseFields[2], url);
      writer.writeString($responseFields[3], button_title);
      writer.writeBoolean($responseFields[4], is_recommendations);
      // limit is a primitive, so a limit that was null on read is written back as 0.
      writer.writeInt($responseFields[5], limit);
      // A null rows is written as a null value.
      writer.writeInt($responseFields[6], rows);
    };
  }

  public static final class Mapper implements ResponseFieldMapper<ScrollerSection> {
    @Override
    public ScrollerSection map(ResponseReader reader) {
      // The flag and limit are read into boxed values first so their nulls can be defaulted; the
      // remaining fields are read inline in the constructor call.
      final Boolean is_recommendations = reader.readBoolean($responseFields[4]);
      final Integer limit = reader.readInt($responseFields[5]);
      // A null is_recommendations gives false and a null limit gives 0; for example {"limit":
      // null, "is_recommendations": null} yields limit() == 0 and isRecommendations() == false.
      return new ScrollerSection(reader.readString($responseFields[0]), reader.readString($responseFields[1]),
          reader.readString($responseFields[2]), reader.readString($responseFields[3]),
          is_recommendations != null && is_recommendations, limit != null ? limit : 0, reader.readInt($responseFields[6]));
    }
  }
}
