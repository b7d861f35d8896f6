/*
 * Maps one content section of a GraphQL response to and from an immutable object. The section
 * carries a header, link fields, a block kind and a list of nested blocks. The nested Mapper reads
 * each field in the order of the shared $responseFields table, builds every list entry through
 * Block.Mapper, and hands the values to the constructor, which rejects nulls in the required
 * fields. marshaller() writes the same fields back by the same table indices, each block through
 * its own marshaller. The string form and hash code are computed on first use and then cached.
 */
package elderio.fragment;

import elderio.type.BlockKind;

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

public class CategoryContentSection implements GraphqlFragment {
  public static final String FRAGMENT_DEFINITION = "fragment categoryContentSection on ContentSection {\n"
      + "  __typename\n"
      + "  section_type\n"
      + "  url\n"
      + "  url_title\n"
      + "  block_type\n"
      + "  header\n"
      + "  blocks {\n"
      + "    __typename\n"
      + "    main_copy\n"
      + "    sub_copy\n"
      + "    url\n"
      + "    image_url\n"
      + "  }\n"
      + "}";

  static final ResponseField[] $responseFields = {
    ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("section_type", "section_type", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("url_title", "url_title", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("block_type", "block_type", null, false, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forString("header", "header", null, true, Collections.<ResponseField.Condition>emptyList()),
    ResponseField.forList("blocks", "blocks", null, false, Collections.<ResponseField.Condition>emptyList())
  };

  /**
   * Names the one schema type this fragment applies to, matching the "on ContentSection" clause of
   * FRAGMENT_DEFINITION.
   */
  public static final List<String> POSSIBLE_TYPES = Collections.unmodifiableList(Arrays.asList(
      "ContentSection"));

  @NotNull
  final String __typename;

  @NotNull
  final String section_type;

  @Nullable
  final String url;

  @Nullable
  final String url_title;

  @NotNull
  final BlockKind block_type;

  @Nullable
  final String header;

  @NotNull
  final List<Block> blocks;

  /**
   * Holds the text built by the first toString() call; null until then.
   */
  private volatile String $toString;

  private volatile int $hashCode;

  /**
   * Set only after $hashCode has been stored, so it tells whether that cache holds a real value; a
   * computed hash of 0 is still cached correctly.
   */
  private volatile boolean $hashCodeMemoized;

  public CategoryContentSection(@NotNull String __typename, @NotNull String section_type,
      @Nullable String url, @Nullable String url_title, @NotNull BlockKind block_type,
      @Nullable String header, @NotNull List<Block> blocks) {
    // Only the four fields marked @NotNull are checked here; url, url_title and header are stored
    // as given, null included.
    this.__typename = Utils.checkNotNull(__typename, "__typename == null");
    this.section_type = Utils.checkNotNull(section_type, "section_type == null");
    this.url = url;
    this.url_title = url_title;
    this.block_type = Utils.checkNotNull(block_type, "block_type == null");
    this.header = header;
    this.blocks = Utils.checkNotNull(blocks, "blocks == null");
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

  @NotNull
  public BlockKind block_type() {
    return this.block_type;
  }

  @Nullable
  public String header() {
    return this.header;
  }

  @NotNull
  public List<Block> blocks() {
    return this.blocks;
  }

  @Override
  public ResponseFieldMarshaller marshaller() {
    // Each call returns a new marshaller bound to this instance's fields, and that marshaller can
    // be run any number of times.
    return new ResponseFieldMarshaller() {
      @Override
      public void marshal(ResponseWriter writer) {
        writer.writeString($responseFields[0], __typename);
        writer.writeString($responseFields[1], section_type);
        writer.writeString($responseFields[2], url);
        writer.writeString($responseFields[3], url_title);
        // The enum is written as its raw string form so the output carries the same text the
        // Mapper reads back with BlockKind.safeValueOf.
        writer.writeString($responseFields[4], block_type.rawValue());
        writer.writeString($responseFields[5], header);
        // Each list element is cast to Block and written as a nested object through that block's
        // own marshaller, so the element order of blocks is kept.
        writer.writeList($responseFields[6], blocks, new ResponseWriter.ListWriter() {
          @Override
          public void write(Object value, ResponseWriter.ListItemWriter listItemWriter) {
            listItemWriter.writeObject(((Block) value).marshaller());
          }
        });
      }
    };
  }

  @Override
  public String toString() {
    // All fields are final, so the first result can be reused; if two threads race here, both
    // build the same string and either assignment is fine.
    if ($toString == null) {
      $toString = "CategoryContentSection{"
        + "__typename=" + __typename + ", "
        + "section_type=" + section_type + ", "
        + "url=" + url + ", "
        + "url_title=" + url_title + ", "
        + "block_type=" + block_type + ", "
        + "header=" + header + ", "
        + "blocks=" + blocks
        + "}";
    }
    return $toString;
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof CategoryContentSection) {
      CategoryContentSection that = (CategoryContentSection) o;
      // Nullable fields are compared with a null check first, so two null urls are equal and a
      // null url never equals a non-null one. blocks is compared with List.equals, which compares
      // element by element using Block.equals.
      return this.__typename.equals(that.__typename)
       && this.section_type.equals(that.section_type)
       && (this.url == null ? that.url == null : this.url.equals(that.url))
       && (this.url_title == null ? that.url_title == null : this.url_title.equals(that.url_title))
       && this.block_type.equals(that.block_type)
       && (this.header == null ? that.header == null : this.header.equals(that.header))
       && this.blocks.equals(that.blocks);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starting from h = 1, each field multiplies h by 1000003 and XORs in that field's hash, with
    // int overflow wrapping. A null nullable field contributes 0, so the first step gives 1000003
    // ^ __typename.hashCode().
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
      h ^= block_type.hashCode();
      h *= 1000003;
      h ^= (header == null) ? 0 : header.hashCode();
      h *= 1000003;
      h ^= blocks.hashCode();
      // The hash is stored before the flag; both are volatile, so a thread that sees the flag as
      // true also sees the finished hash.
      $hashCode = h;
      $hashCodeMemoized = true;
    }
    return $hashCode;
  }

  /**
   * Builds a section from a ResponseReader, reading fields in table order and passing the raw
   * values to the constructor, so a missing required field fails there.
   */
  public static final class Mapper implements ResponseFieldMapper<CategoryContentSection> {
    /**
     * One Block.Mapper per section Mapper, reused for every element of the blocks list.
     */
    final CategoryContentSection.Block.Mapper blockFieldMapper = new Block.Mapper();

    @Override
    public CategoryContentSection map(ResponseReader reader) {
      final String __typename = reader.readString($responseFields[0]);
      final String section_type = reader.readString($responseFields[1]);
      final String url = reader.readString($responseFields[2]);
      final String url_title = reader.readString($responseFields[3]);
      final BlockKind block_type;
      String typeValue;
      // The raw string is converted to BlockKind only when present. A null leaves block_type null,
      // and the constructor's checkNotNull on block_type then refuses it.
      if ((typeValue=reader.readString($responseFields[4]))!=null) {
        block_type = BlockKind.safeValueOf(typeValue);
      }else { block_type = null;}
      final String header = reader.readString($responseFields[5]);
      // Each list item is read as a nested object, and its reader is handed to blockFieldMapper,
      // so every entry becomes a Block built from the five block fields.
      final List<Block> blocks = reader.readList($responseFields[6], new ResponseReader.ListReader<Block>() {
        @Override
        public Block read(ResponseReader.ListItemReader listItemReader) {
          return listItemReader.readObject(new ResponseReader.ObjectReader<Block>() {
            @Override
            public Block read(ResponseReader reader) {
              return blockFieldMapper.map(reader);
            }
          });
        }
      });
      return new CategoryContentSection(__typename, section_type, url, url_title, block_type, header, blocks);
    }
  }

  /**
   * One entry of the section's blocks list: a type name plus four optional text and link fields,
   * with the same read, write, equals and hash scheme as the outer class.
   */
  public static class Block {
    /**
     * This table is separate from the outer one. Indices 0 to 4 here are used only by Block's
     * marshaller and Block.Mapper, and its url entry is distinct from the section's url.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("main_copy", "main_copy", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("sub_copy", "sub_copy", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url", "url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image_url", "image_url", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull
    final String __typename;

    @Nullable
    final String main_copy;

    @Nullable
    final String sub_copy;

    @Nullable
    final String url;

    @Nullable
    final String image_url;

    private volatile String $toString;

    private volatile int $hashCode;

    private volatile boolean $hashCodeMemoized;

    public Block(@NotNull String __typename, @Nullable String main_copy, @Nullable String sub_copy,
        @Nullable String url, @Nullable String image_url) {
      // Only __typename is required; the four copy and link fields may each be null.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.main_copy = main_copy;
      this.sub_copy = sub_copy;
      this.url = url;
      this.image_url = image_url;
    }

    @NotNull
    public String __typename() {
      return this.__typename;
    }

    @Nullable
    public String main_copy() {
      return this.main_copy;
    }

    @Nullable
    public String sub_copy() {
      return this.sub_copy;
    }

    @Nullable
    public String url() {
      return this.url;
    }

    @Nullable
    public String image_url() {
      return this.image_url;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // The order of writes follows this class's table indices, not the outer class's.
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], main_copy);
          writer.writeString($responseFields[2], sub_copy);
          writer.writeString($responseFields[3], url);
          writer.writeString($responseFields[4], image_url);
        }
      };
    }

    @Override
    public String toString() {
      if ($toString == null) {
        $toString = "Block{"
          + "__typename=" + __typename + ", "
          + "main_copy=" + main_copy + ", "
          + "sub_copy=" + sub_copy + ", "
          + "url=" + url + ", "
          + "image_url=" + image_url
          + "}";
      }
      return $toString;
    }

    @Override
    public boolean equals(Object o) {
      if (o == this) {
        return true;
      }
      if (o instanceof Block) {
        Block that = (Block) o;
        return this.__typename.equals(that.__typename)
         && (this.main_copy == null ? that.main_copy == null : this.main_copy.equals(that.main_copy))
         && (this.sub_copy == null ? that.sub_copy == null : this.sub_copy.equals(that.sub_copy))
         && (this.url == null ? that.url == null : this.url.equals(that.url))
         && (this.image_url == null ? that.image_url == null : this.image_url.equals(that.image_url));
      }
      return false;
    }

    @Override
    public int hashCode() {
      // Same scheme as the outer hashCode: multiply by 1000003, then XOR each field's hash, using
      // 0 for a null field. Two blocks that differ only in which field is null can still collide.
      if (!$hashCodeMemoized) {
        int h = 1;
        h *= 1000003;
        h ^= __typename.hashCode();
        h *= 1000003;
        h ^= (main_copy == null) ? 0 : main_copy.hashCode();
        h *= 1000003;
        h ^= (sub_copy == null) ? 0 : sub_copy.hashCode();
        h *= 1000003;
        h ^= (url == null) ? 0 : url.hashCode();
        h *= 1000003;
        h ^= (image_url == null) ? 0 : image_url.hashCode();
        $hashCode = h;
        $hashCodeMemoized = true;
      }
      return $hashCode;
    }

    /**
     * Reads the five block fields in table order and builds a Block; a missing __typename is
     * rejected by the constructor.
     */
    public static final class Mapper implements ResponseFieldMapper<Block> {
      @Override
      public Block map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final String main_copy = reader.readString($responseFields[1]);
        final String sub_copy = reader.readString($responseFields[2]);
        final String url = reader.readString($responseFields[3]);
        final String image_url = reader.readString($responseFields[4]);
        return new Block(__typename, main_copy, sub_copy, url, image_url);
      }
    }
  }
}
