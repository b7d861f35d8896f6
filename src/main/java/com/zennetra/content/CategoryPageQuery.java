/*
 * Describes one GraphQL query to Apollo: its text, its single Int variable, how its request body
 * is composed, and how its JSON response is read. Parsing goes through
 * SimpleOperationResponseParser to responseFieldMapper(). Data.Mapper reads category_page and
 * passes each section to Category_section.Mapper, which reads the sectionFields fragment through
 * SectionFields.Mapper. Each type's marshaller writes the same fields back in the same order from
 * the same $responseFields array. A field array, its mapper and its marshaller therefore have to
 * change together.
 */
package com.zennetra.content;

import com.apollographql.apollo.api.Operation;
import com.apollographql.apollo.api.OperationName;
import com.apollographql.apollo.api.Query;
import com.apollographql.apollo.api.Response;
import com.apollographql.apollo.api.ResponseField;
import com.apollographql.apollo.api.ScalarTypeAdapters;
import com.apollographql.apollo.api.internal.OperationRequestBodyComposer;
import com.apollographql.apollo.api.internal.QueryDocumentMinifier;
import com.apollographql.apollo.api.internal.ResponseFieldMapper;
import com.apollographql.apollo.api.internal.ResponseFieldMarshaller;
import com.apollographql.apollo.api.internal.ResponseReader;
import com.apollographql.apollo.api.internal.ResponseWriter;
import com.apollographql.apollo.api.internal.SimpleOperationResponseParser;
import com.zennetra.content.fragment.ContentSection;
import com.zennetra.content.fragment.ScrollerSection;
import com.zennetra.content.fragment.SectionFields;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;

/**
 * The CMS page of one category: its sections (content blocks and product scrollers) and whether a catalog follows them.
 */
public final class CategoryPageQuery implements Query<CategoryPageQuery.Data, CategoryPageQuery.Data, Operation.Variables> {
  /**
   * The fragment definitions are appended after the operation because a GraphQL document must
   * define every fragment it spreads, and the query spreads ...sectionFields. Minifying strips the
   * formatting whitespace before the text is hashed and sent.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query CategoryPage($id: Int!) {\n"
      + "  category_page(id: $id) {\n"
      + "    __typename\n"
      + "    id\n"
      + "    title\n"
      + "    has_more\n"
      + "    category_sections {\n"
      + "      __typename\n"
      + "      ...sectionFields\n"
      + "    }\n"
      + "  }\n"
      + "}\n"
      + SectionFields.FRAGMENT_DEFINITION + "\n"
      + ContentSection.FRAGMENT_DEFINITION + "\n"
      + ScrollerSection.FRAGMENT_DEFINITION
  );

  /** The SHA-256 of the minified document, as Apollo's code generator computes it. */
  public static final String OPERATION_ID = ByteString.encodeUtf8(QUERY_DOCUMENT).sha256().hex();

  /**
   * Matches the name after "query" in QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "CategoryPage";
    }
  };

  private final Variables variables;

  /**
   * The page id becomes the $id variable that category_page takes as its argument.
   */
  public CategoryPageQuery(int id) {
    this.variables = new Variables(id);
  }

  @Override
  public Operation.Variables variables() {
    return variables;
  }

  public static final class Variables extends Operation.Variables {
    private final int id;
    /**
     * Built once, as an immutable one-entry map under "id", the same key the marshaller writes and
     * the query declares.
     */
    private final transient Map<String, Object> valueMap;

    Variables(int id) {
      this.id = id;
      this.valueMap = Collections.<String, Object>singletonMap("id", id);
    }

    public int id() {
      return id;
    }

    @Override
    public Map<String, Object> valueMap() {
      return valueMap;
    }

    @Override
    public com.apollographql.apollo.api.internal.InputFieldMarshaller marshaller() {
      // The key must be "id" to match $id: Int! in QUERY_DOCUMENT. Otherwise the server gets no
      // value for the required variable.
      return writer -> writer.writeInt("id", id);
    }
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  @Override
  public Data wrapData(Data data) {
    return data;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // Returns a new Data.Mapper on each call. Reading starts from the root field, category_page.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here. ScalarTypeAdapters.DEFAULT is used when no adapters are
    // given, and a ByteString is first written into an okio Buffer.
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // With autoPersistQueries false and withQueryDocument true, the body carries the full query
    // text along with the variables.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return composeRequestBody(ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static class Data implements Operation.Data {
    /**
     * The id argument holds a reference to the $id variable (kind "Variable"), not a literal. The
     * field is marked optional, so category_page() may return null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("category_page", "category_page", Collections.<String, Object>singletonMap("id", Collections.<String, Object>unmodifiableMap(new java.util.HashMap<String, Object>() {{ put("kind", "Variable"); put("variableName", "id"); }})), true, Collections.<ResponseField.Condition>emptyList())
    };

    final Category_page category_page;

    public Data(Category_page category_page) {
      this.category_page = category_page;
    }

    public Category_page category_page() {
      return this.category_page;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      // A null page is written as null instead of calling its marshaller.
      return writer -> writer.writeObject($responseFields[0], category_page != null ? category_page.marshaller() : null);
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Category_page.Mapper pageFieldMapper = new Category_page.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // The nested Category_page.Mapper turns the category_page object into the Data's only
        // field.
        return new Data(reader.readObject($responseFields[0], (ResponseReader.ObjectReader<Category_page>) pageFieldMapper::map));
      }
    }
  }

  public static class Category_page {
    /**
     * The mapper and marshaller below share these indexes: __typename 0, id 1, title 2, has_more
     * 3, category_sections 4. Only id and title are marked optional.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forInt("id", "id", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forBoolean("has_more", "has_more", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("category_sections", "category_sections", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;
    final Integer id;
    final String title;
    final boolean has_more;
    final List<Category_section> category_sections;

    public Category_page(String __typename, Integer id, String title, boolean has_more, List<Category_section> category_sections) {
      this.__typename = __typename;
      this.id = id;
      this.title = title;
      this.has_more = has_more;
      // A null section list becomes an empty list, so category_sections() does not return null.
      this.category_sections = category_sections != null ? category_sections : Collections.<Category_section>emptyList();
    }

    public Integer id() {
      return this.id;
    }

    public String title() {
      return this.title;
    }

    public boolean hasMore() {
      return this.has_more;
    }

    public List<Category_section> category_sections() {
      return this.category_sections;
    }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        writer.writeString($responseFields[0], __typename);
        writer.writeInt($responseFields[1], id);
        writer.writeString($responseFields[2], title);
        writer.writeBoolean($responseFields[3], has_more);
        // Each section writes itself through its own marshaller, which also writes its
        // sectionFields fragment.
        writer.writeList($responseFields[4], category_sections, (ResponseWriter.ListWriter<Category_section>) (items, listItemWriter) -> {
          for (Category_section item : items) listItemWriter.writeObject(item.marshaller());
        });
      };
    }

    public static final class Mapper implements ResponseFieldMapper<Category_page> {
      final Category_section.Mapper sectionFieldMapper = new Category_section.Mapper();

      @Override
      public Category_page map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        final Integer id = reader.readInt($responseFields[1]);
        final String title = reader.readString($responseFields[2]);
        // Read as a boxed Boolean. A missing or null value becomes false when the page is built.
        final Boolean has_more = reader.readBoolean($responseFields[3]);
        // Every list item is read as an object and passed to the one Category_section.Mapper held
        // by this mapper.
        final List<Category_section> category_sections = reader.readList($responseFields[4],
            (ResponseReader.ListReader<Category_section>) listItemReader -> listItemReader.readObject(
                (ResponseReader.ObjectReader<Category_section>) sectionFieldMapper::map));
        return new Category_page(__typename, id, title, has_more != null && has_more, category_sections);
      }
    }
  }

  public static class Category_section {
    /**
     * The second entry is a fragment marker, not a separate field. readFragment uses it to read
     * the same section object again as sectionFields.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forFragment("__typename", "__typename", Collections.<ResponseField.Condition>emptyList())
    };

    final String __typename;
    private final Fragments fragments;

    public Category_section(String __typename, Fragments fragments) {
      this.__typename = __typename;
      this.fragments = fragments;
    }

    public Fragments fragments() {
      return this.fragments;
    }

    public ResponseFieldMarshaller marshaller() {
      return writer -> {
        writer.writeString($responseFields[0], __typename);
        // Writes the fragment's fields into this same section object rather than under a nested
        // key.
        writer.writeFragment(fragments.sectionFields().marshaller());
      };
    }

    public static class Fragments {
      final SectionFields sectionFields;

      public Fragments(SectionFields sectionFields) {
        this.sectionFields = sectionFields;
      }

      public SectionFields sectionFields() {
        return this.sectionFields;
      }
    }

    public static final class Mapper implements ResponseFieldMapper<Category_section> {
      final SectionFields.Mapper sectionFieldsFieldMapper = new SectionFields.Mapper();

      @Override
      public Category_section map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // The fragment is read from the same object as __typename and then wrapped in Fragments,
        // which sectionFields() exposes.
        final SectionFields sectionFields = reader.readFragment($responseFields[1], (ResponseReader.ObjectReader<SectionFields>) sectionFieldsFieldMapper::map);
        return new Category_section(__typename, new Fragments(sectionFields));
      }
    }
  }
}
