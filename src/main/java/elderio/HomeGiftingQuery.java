/*
 * Defines a GraphQL query with no variables that fetches the home page's mobile secondary banner
 * image URL and link path, along with the immutable types that hold the result. A client builds
 * the request with composeRequestBody and passes the reply to one of the parse overloads. Every
 * parse overload ends in SimpleOperationResponseParser, which takes Data.Mapper from
 * responseFieldMapper and walks down through Home_page.Mapper and Secondary_banner_mobile.Mapper.
 * Each result type keeps a static $responseFields table that its Mapper and its marshaller both
 * index by position, so reading and writing follow the same field order.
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
 * The home page's gifting banner for mobile (secondary_banner_mobile) and the link it opens; the banner may be absent.
 */
public final class HomeGiftingQuery implements Query<HomeGiftingQuery.Data, HomeGiftingQuery.Data, Operation.Variables> {
  /**
   * Fixed identifier returned by operationId. When automatic persisted queries are requested, the
   * request composer sends it instead of the document text, so it belongs to this exact
   * QUERY_DOCUMENT.
   */
  public static final String OPERATION_ID = "d18058e70fb99bebdd5030c53ab00c3f30fbc68d64ec3ca6abe94ba4dcafb686";

  /**
   * Minified once when the class loads. Every object selection asks for __typename, because the
   * Home_page and Secondary_banner_mobile constructors require it to be non-null.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query HomeGifting {\n"
      + "  home_page {\n"
      + "    __typename\n"
      + "    secondary_banner_mobile {\n"
      + "      __typename\n"
      + "      image_url\n"
      + "      url_path\n"
      + "    }\n"
      + "  }\n"
      + "}"
  );

  /**
   * Matches the operation name written in QUERY_DOCUMENT, so name() and the document agree.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "HomeGifting";
    }
  };

  public HomeGiftingQuery() {
  }

  @Override
  public String operationId() {
    return OPERATION_ID;
  }

  @Override
  public String queryDocument() {
    return QUERY_DOCUMENT;
  }

  /**
   * Data serves as both the raw and the wrapped result type, so it is returned unchanged.
   */
  @Override
  public Data wrapData(Data data) {
    return data;
  }

  /**
   * The query declares no variables, so no variable values go into the request body.
   */
  @Override
  public Operation.Variables variables() {
    return Operation.EMPTY_VARIABLES;
  }

  @Override
  public ResponseFieldMapper<Data> responseFieldMapper() {
    return new Data.Mapper();
  }

  @Override
  public OperationName name() {
    return OPERATION_NAME;
  }

  /**
   * The other three parse overloads all end here. The parser reads the JSON reply and builds Data
   * through the Mapper that responseFieldMapper supplies.
   */
  @Override
  public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer so that the BufferedSource overload can read them.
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
    // false, true means automatic persisted queries are off and the full query document is
    // included in the body.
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
     * Position 0 is read by Mapper and written by the marshaller. The false flag marks home_page
     * as non-nullable.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forObject("home_page", "home_page", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final Home_page home_page;

    public Data(@NotNull Home_page home_page) {
      // A reply whose home_page is null reaches this point from Mapper and is rejected here, so a
      // built Data never holds a null home_page.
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
      return "Data{"
          + "home_page=" + home_page
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Mapper and reused for every home_page object that this Mapper reads.
       */
      final Home_page.Mapper home_pageFieldMapper = new Home_page.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // readObject passes the nested reader to Home_page.Mapper. The result goes to the
        // constructor without a null check, so the constructor is what catches a missing
        // home_page.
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
     * Index 0 is __typename and index 1 is the banner. The true flag marks the banner as nullable,
     * unlike home_page in Data.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("secondary_banner_mobile", "secondary_banner_mobile", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final String __typename;
    @Nullable final Secondary_banner_mobile secondary_banner_mobile;

    public Home_page(@NotNull String __typename, @Nullable Secondary_banner_mobile secondary_banner_mobile) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // Stored without a check because the banner may be absent. Callers must test
      // secondary_banner_mobile() for null before reading its URLs.
      this.secondary_banner_mobile = secondary_banner_mobile;
    }

    public String __typename() {
      return this.__typename;
    }

    public Secondary_banner_mobile secondary_banner_mobile() {
      return this.secondary_banner_mobile;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // A missing banner is passed on as a null object, keeping the write order the same as
          // the table order.
          writer.writeObject($responseFields[1], secondary_banner_mobile != null ? secondary_banner_mobile.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "Home_page{"
          + "__typename=" + __typename
          + ", secondary_banner_mobile=" + secondary_banner_mobile
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Home_page> {
      final Secondary_banner_mobile.Mapper secondary_banner_mobileFieldMapper = new Secondary_banner_mobile.Mapper();

      @Override
      public Home_page map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // When the reply's banner is null, readObject returns null without calling the inner
        // reader, and Home_page keeps that null.
        final Secondary_banner_mobile secondary_banner_mobile = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<Secondary_banner_mobile>() {
          @Override
          public Secondary_banner_mobile read(ResponseReader reader) {
            return secondary_banner_mobileFieldMapper.map(reader);
          }
        });
        return new Home_page(__typename, secondary_banner_mobile);
      }
    }
  }

  public static class Secondary_banner_mobile {
    /**
     * image_url and url_path are both nullable, so a banner can exist with either link part
     * missing. __typename is its only required field.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("image_url", "image_url", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("url_path", "url_path", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final String __typename;
    @Nullable final String image_url;
    @Nullable final String url_path;

    public Secondary_banner_mobile(@NotNull String __typename, @Nullable String image_url, @Nullable String url_path) {
      // Only __typename is enforced. For example, a banner with a typename, image_url null and
      // url_path "/gifts" is still built.
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      this.image_url = image_url;
      this.url_path = url_path;
    }

    public String __typename() {
      return this.__typename;
    }

    public String image_url() {
      return this.image_url;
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
          writer.writeString($responseFields[2], url_path);
        }
      };
    }

    @Override
    public String toString() {
      return "Secondary_banner_mobile{"
          + "__typename=" + __typename
          + ", image_url=" + image_url
          + ", url_path=" + url_path
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Secondary_banner_mobile> {

      @Override
      public Secondary_banner_mobile map(ResponseReader reader) {
        // Reads indexes 0, 1 and 2 in the same order that the marshaller writes them.
        final String __typename = reader.readString($responseFields[0]);
        final String image_url = reader.readString($responseFields[1]);
        final String url_path = reader.readString($responseFields[2]);
        return new Secondary_banner_mobile(__typename, image_url, url_path);
      }
    }
  }
}
