/*
 * Defines the HomeCollections GraphQL operation, which takes no variables and asks for the home
 * page's collections, each with an image link, title and URL path. The Query methods give Apollo a
 * fixed operation id, the minified text and the name. A response is parsed by
 * SimpleOperationResponseParser into Data.Mapper, which reads home_page with Home_page.Mapper,
 * which reads each collection with Collection.Mapper. Each level's marshaller writes the same
 * fields back by the same $responseFields positions. The constructors check __typename and
 * home_page for null, so a response lacking them throws during mapping instead of yielding a
 * partial tree.
 */
package elderio;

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
import com.apollographql.apollo.api.internal.Utils;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import okio.Buffer;
import okio.BufferedSource;
import okio.ByteString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The collections shown on the home page: image, title and link of each.
 */
public final class HomeCollectionsQuery implements Query<HomeCollectionsQuery.Data, HomeCollectionsQuery.Data, Operation.Variables> {
  /**
   * Fixed id returned by operationId(); Apollo sends it as the persisted-query hash when a body is
   * composed with autoPersistQueries.
   */
  public static final String OPERATION_ID = "cd25c088732fe33f67213d7a5fc8527f0d1e912bfb3c88376c1303227200a78d";

  /**
   * minify collapses whitespace runs, so the document is sent as one compact line.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query HomeCollections {\n"
      + "  home_page {\n"
      + "    __typename\n"
      + "    collections {\n"
      + "      __typename\n"
      + "      image_url\n"
      + "      title\n"
      + "      url_path\n"
      + "    }\n"
      + "  }\n"
      + "}"
  );

  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "HomeCollections";
    }
  };

  public HomeCollectionsQuery() {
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
  public Operation.Variables variables() {
    // No arguments, so the shared empty variables object is sent.
    return Operation.EMPTY_VARIABLES;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    // A fresh mapper per call; its child mappers are built once and reused for every collection in
    // that response.
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  @Override
  public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Every parse overload ends here: the parser reads the data and errors parts and hands the
    // data object to responseFieldMapper().
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Writes the bytes into an okio Buffer, which is a BufferedSource, so the source overload
    // parses them.
    return parse(new Buffer().write(byteString), scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull BufferedSource source) throws IOException {
    // The default adapters are enough because the operation selects only strings.
    return parse(source, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString) throws IOException {
    return parse(byteString, ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(@NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // Plain request body: no persisted-query hash, query text included.
    return OperationRequestBodyComposer.compose(this, false, true, scalarTypeAdapters);
  }

  @Override
  public ByteString composeRequestBody() {
    return composeRequestBody(ScalarTypeAdapters.DEFAULT);
  }

  @Override
  public ByteString composeRequestBody(boolean autoPersistQueries, boolean withQueryDocument, @NotNull ScalarTypeAdapters scalarTypeAdapters) {
    // autoPersistQueries adds OPERATION_ID as the persisted-query hash; withQueryDocument false
    // leaves out the text, so the server must already know that hash.
    return OperationRequestBodyComposer.compose(this, autoPersistQueries, withQueryDocument, scalarTypeAdapters);
  }

  public static class Data implements Operation.Data {
    /**
     * home_page is declared required, and the Data constructor enforces it.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("home_page", "home_page", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final Home_page home_page;

    public Data(@NotNull Home_page home_page) {
      // Throws NullPointerException with this message when the response's home_page is null or
      // absent, so a built Data always holds a page.
      this.home_page = Utils.checkNotNull(home_page, "home_page == null");
    }

    public Home_page home_page() {
      return this.home_page;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeObject($responseFields[0], home_page != null ? home_page.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      // Concatenates the page's own toString, so printing Data prints the whole tree down to every
      // collection.
      return "Data{"
          + "home_page=" + home_page
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      final Home_page.Mapper home_pageFieldMapper = new Home_page.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject runs the page mapper on a nested reader over the home_page object; a null
        // object gives null here, and the Data constructor then rejects it.
        final Home_page home_page = reader.readObject($responseFields[0], new ResponseReader.ObjectReader<Home_page>() {
          @Override
          public Home_page read(ResponseReader reader) {
            return home_pageFieldMapper.map(reader);
          }
        });
        return new Data(home_page);
      }
    }
  }

  public static class Home_page {
    /**
     * collections is optional, and a null list is stored as null, so callers must check
     * collections() before iterating.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("collections", "collections", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final String __typename;
    @Nullable final List<Collection> collections;

    public Home_page(@NotNull String __typename, @Nullable List<Collection> collections) {
      // Throws when __typename is missing, so every Home_page carries its GraphQL type name.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.collections = collections;
    }

    public String __typename() {
      return this.__typename;
    }

    public List<Collection> collections() {
      return this.collections;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Each item writes its own object in list order through its marshaller.
          writer.writeList($responseFields[1], collections, new ResponseWriter.ListWriter<Collection>() {
            @Override
            public void write(List<? extends Collection> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Collection item : items) listItemWriter.writeObject(item.marshaller());
            }
          });
        }
      };
    }

    @Override
    public String toString() {
      return "Home_page{"
          + "__typename=" + __typename
          + ", collections=" + collections
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Home_page> {
      /**
       * One collection mapper reused for every element of the list.
       */
      final Collection.Mapper collectionsFieldMapper = new Collection.Mapper();

      @Override
      public Home_page map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // Each element is read as a nested object through the shared mapper, in response order; a
        // null list stays null and Home_page keeps it so.
        final List<Collection> collections = reader.readList($responseFields[1], new ResponseReader.ListReader<Collection>() {
          @Override
          public Collection read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readObject(new ResponseReader.ObjectReader<Collection>() {
              @Override
              public Collection read(ResponseReader reader) {
                return collectionsFieldMapper.map(reader);
              }
            });
          }
        });
        return new Home_page(__typename, collections);
      }
    }
  }

  public static class Collection {
    /**
     * Only __typename is declared required; image_url, title and url_path may each be null.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image_url", "image_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("title", "title", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url_path", "url_path", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final String __typename;
    @Nullable final String image_url;
    @Nullable final String title;
    @Nullable final String url_path;

    public Collection(@NotNull String __typename, @Nullable String image_url, @Nullable String title, @Nullable String url_path) {
      // A collection without __typename throws NullPointerException here, and the exception
      // propagates out of the mapper that is building the list.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.image_url = image_url;
      this.title = title;
      this.url_path = url_path;
    }

    public String __typename() {
      return this.__typename;
    }

    public String image_url() {
      return this.image_url;
    }

    public String title() {
      return this.title;
    }

    public String url_path() {
      return this.url_path;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          writer.writeString($responseFields[1], image_url);
          writer.writeString($responseFields[2], title);
          writer.writeString($responseFields[3], url_path);
        }
      };
    }

    @Override
    public String toString() {
      return "Collection{"
          + "__typename=" + __typename
          + ", image_url=" + image_url
          + ", title=" + title
          + ", url_path=" + url_path
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Collection> {

      @Override
      public Collection map(ResponseReader reader) {
        // The three optional strings pass through as read, null included; only __typename is
        // checked, in the constructor.
        final String __typename = reader.readString($responseFields[0]);
        final String image_url = reader.readString($responseFields[1]);
        final String title = reader.readString($responseFields[2]);
        final String url_path = reader.readString($responseFields[3]);
        return new Collection(__typename, image_url, title, url_path);
      }
    }
  }
}
