/*
 * Maps one scroller section of a GraphQL response to and from an immutable object holding a
 * header, link fields, an optional height and a required limit. The nested Mapper reads the values
 * by position in the shared $responseFields table and passes them to the constructor. marshaller()
 * writes them back by the same indices. Unlike the content section, there is no nested list: every
 * field is a string or an integer. toString and hashCode are computed once and cached in volatile
 * fields.
 */
package elderio.fragment;

import com.apollographql.apollo.api.GraphqlFragment;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ResponseFieldMapper;
import com.apollographql.apollo.api.ResponseFieldMarshaller;
import com.apollographql.apollo.api.ResponseReader;
import com.apollographql.apollo.api.ResponseWriter;
import com.apollographql.apollo.api.internal.Utils;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CategoryScrollerSection implements GraphqlFragment {
  public static final String FRAGMENT_DEFINITION = "fragment categoryScrollerSection on ScrollerSection {\n"
      + "  __typename\n"
      + "  section_type\n"
      + "  url\n"
      + "  url_title\n"
      + "  header\n"
      + "  height\n"
      + "  limit\n"
      + "}";

  /**
   * The Mapper and the marshaller both index this table by position, so its order must stay in
   * step with them. height is the only integer marked as optional; limit is required.
   */
  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("section_type", "section_type", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("url_title", "url_title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("header", "header", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("height", "height", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forInt("limit", "limit", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
      "ScrollerSection"));

  @NotNull
  final String __typename;

  @NotNull
  final String section_type;

  @Nullable
  final String url;

  @Nullable
  final String url_title;

  @Nullable
  final String header;

  /**
   * Boxed so the absence of a height can be kept apart from a height of 0.
   */
  @Nullable
  final Integer height;

  /**
   * Stored as a primitive, so it always has a value and is compared with == in equals.
   */
  final int limit;

  private volatile String $toString;

  private volatile int $hashCode;

  private volatile boolean $hashCodeMemoized;

  public CategoryScrollerSection(@NotNull String __typename, @NotNull String section_type,
      @Nullable String url, @Nullable String url_title, @Nullable String header,
      @Nullable Integer height, int limit) {
    // Only __typename and section_type are null-checked; height may be null, and limit, being a
    // primitive, cannot be.
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.section_type = Utils.checkNotNull(section_type, "section_type == null");
    this.url = url;
    this.url_title = url_title;
    this.header = header;
    this.height = height;
    this.limit = limit;
  }

  @NotNull
  public String __typename() {
    return this.__typename;
  }

  @NotNull
  public String section_type() {
    return this.section_type;
  }

  @Nullable
  public String url() {
    return this.url;
  }

  @Nullable
  public String url_title() {
    return this.url_title;
  }

  @Nullable
  public String header() {
    return this.header;
  }

  @Nullable
  public Integer height() {
    return this.height;
  }

  public int limit() {
    return this.limit;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], __typename);
        writer.writeString($responseFields[1], section_type);
        writer.writeString($responseFields[2], url);
        writer.writeString($responseFields[3], url_title);
        writer.writeString($responseFields[4], header);
        // height is passed as a boxed value and may be null; limit is auto-boxed for the same
        // writeInt call.
        writer.writeInt($responseFields[5], height);
        writer.writeInt($responseFields[6], limit);
      }
    };
  }

  @Override
  public String toString() {
    if ($toString == null) {
      $toString = "CategoryScrollerSection{"
        + "__typename=" + __typename + ", "
        + "section_type=" + section_type + ", "
        + "url=" + url + ", "
        + "url_title=" + url_title + ", "
        + "header=" + header + ", "
        + "height=" + height + ", "
        + "limit=" + limit
        + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CategoryScrollerSection) {
      CategoryScrollerSection that = (CategoryScrollerSection) o;
      // height is compared with a null check and Integer.equals, so a null height differs from a
      // height of 0 even though both contribute 0 to hashCode.
      return this.__typename.equals(that.__typename)
       && this.section_type.equals(that.section_type)
       && (this.url == null ? that.url == null : this.url.equals(that.url))
       && (this.url_title == null ? that.url_title == null : this.url_title.equals(that.url_title))
       && (this.header == null ? that.header == null : this.header.equals(that.header))
       && (this.height == null ? that.height == null : this.height.equals(that.height))
       && this.limit == that.limit;
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Same multiply-by-1000003 then XOR scheme as the other fragments. A null height and a height
    // of 0 both XOR in 0, so two sections that differ only there get the same hash but are still
    // unequal.
    if (!$hashCodeMemoized) {
      int h = 1;
      h *= 1000003;
      h ^= __typename.hashCode();
      h *= 1000003;
      h ^= section_type.hashCode();
      h *= 1000003;
      h ^= (url == null) ? 0 : url.hashCode();
      h *= 1000003;
      h ^= (url_title == null) ? 0 : url_title.hashCode();
      h *= 1000003;
      h ^= (header == null) ? 0 : header.hashCode();
      h *= 1000003;
      h ^= (height == null) ? 0 : height.hashCode();
      h *= 1000003;
      // The int is XORed in directly, since an Integer's hash code is its own value; limit 5
      // contributes 5.
      h ^= limit;
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  public static final class Mapper implements ResponseFieldMapper<CategoryScrollerSection> {
    @Override
    public CategoryScrollerSection map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      final String section_type = reader.readString($responseFields[1]);
      final String url = reader.readString($responseFields[2]);
      final String url_title = reader.readString($responseFields[3]);
      final String header = reader.readString($responseFields[4]);
      final Integer height = reader.readInt($responseFields[5]);
      // The value read here is unboxed into a primitive int; the table marks limit as required, so
      // the response is expected to carry it.
      final int limit = reader.readInt($responseFields[6]);
      return new CategoryScrollerSection(__typename, section_type, url, url_title, header, height, limit);
    }
  }
}
