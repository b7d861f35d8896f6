/*
 * Defines a GraphQL query with no variables that fetches a top-level list of integer override ids
 * and one content page object with its own id list and name. The parse overloads lead to
 * SimpleOperationResponseParser, which builds Data through Data.Mapper. That mapper reads the
 * override list item by item as ints and hands the content page to ContentPage.Mapper. Marshallers
 * write the same fields back in the order of each type's $responseFields table, with list writers
 * emitting each Integer through writeInt. overrideIds and contentPage must be present, while
 * pageIds and pageName may be null.
 */
package queries;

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
 * Category ids whose pages are overridden by content pages, and the content page's own ids and name.
 */
public final class ContentOverrideIdsQuery implements Query<ContentOverrideIdsQuery.Data, ContentOverrideIdsQuery.Data, Operation.Variables> {
  /**
   * Returned by operationId and used instead of the document text when automatic persisted queries
   * are requested, so it belongs to this exact QUERY_DOCUMENT.
   */
  public static final String OPERATION_ID = "e851400f832a824785c1eca153ed82d3adbf1f85d579a9eb6740d5cf9d8a09f8";

  /**
   * Selects overrideIds as a plain list of scalars and contentPage as an object, which is why only
   * contentPage asks for __typename.
   */
  public static final String QUERY_DOCUMENT = QueryDocumentMinifier.minify(
    "query ContentOverrideIds {\n"
      + "  overrideIds\n"
      + "  contentPage {\n"
      + "    __typename\n"
      + "    pageIds\n"
      + "    pageName\n"
      + "  }\n"
      + "}"
  );

  /**
   * Matches the operation name inside QUERY_DOCUMENT.
   */
  public static final OperationName OPERATION_NAME = new OperationName() {
    @Override
    public String name() {
      return "ContentOverrideIds";
    }
  };

  public ContentOverrideIdsQuery() {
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
   * Data is both the raw and the wrapped type, so it is returned as is.
   */
  @Override
  public Data wrapData(Data data) {
    return data;
  }

  /**
   * The document takes no arguments, so no variable values are sent.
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
   * All parse overloads end here, with this query supplying Data.Mapper through
   * responseFieldMapper.
   */
  @Override
  public Response<Data> parse(@NotNull BufferedSource source, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    return SimpleOperationResponseParser.parse(source, this, scalarTypeAdapters);
  }

  @Override
  public Response<Data> parse(@NotNull ByteString byteString, @NotNull ScalarTypeAdapters scalarTypeAdapters) throws IOException {
    // Copies the bytes into an okio Buffer for the BufferedSource overload.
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
    // false, true means no automatic persisted query and the full document included.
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
     * Index 0 is the override list and index 1 the content page. Both have the non-nullable flag
     * false.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forList("overrideIds", "overrideIds", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forObject("contentPage", "contentPage", null, false, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final List<Integer> overrideIds;
    @NotNull final ContentPage contentPage;

    public Data(@NotNull List<Integer> overrideIds, @NotNull ContentPage contentPage) {
      // Only null is rejected, so an empty override list passes and gives a Data with no ids.
      this.overrideIds = Utils.checkNotNull(overrideIds, "overrideIds == null");
      this.contentPage = Utils.checkNotNull(contentPage, "contentPage == null");
    }

    public List<Integer> overrideIds() {
      return this.overrideIds;
    }

    public ContentPage contentPage() {
      return this.contentPage;
    }

    @Override
    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          // Each Integer is written in list order with writeInt, mirroring how Mapper reads each
          // item with readInt.
          writer.writeList($responseFields[0], overrideIds, new ResponseWriter.ListWriter<Integer>() {
            @Override
            public void write(List<? extends Integer> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Integer item : items) listItemWriter.writeInt(item);
            }
          });
          writer.writeObject($responseFields[1], contentPage != null ? contentPage.marshaller() : null);
        }
      };
    }

    @Override
    public String toString() {
      return "Data{"
          + "overrideIds=" + overrideIds
          + ", contentPage=" + contentPage
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<Data> {
      /**
       * Created once per Mapper and reused for every contentPage object.
       */
      final ContentPage.Mapper contentPageFieldMapper = new ContentPage.Mapper();

      @Override
      public Data map(ResponseReader reader) {
        // Each array element is read as an int in reply order. For example, [12, 40] becomes a
        // List<Integer> of 12 then 40, and [] becomes an empty list.
        final List<Integer> overrideIds = reader.readList($responseFields[0], new ResponseReader.ListReader<Integer>() {
          @Override
          public Integer read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readInt();
          }
        });
        // A null contentPage in the reply returns null here, and the Data constructor then rejects
        // it.
        final ContentPage contentPage = reader.readObject($responseFields[1], new ResponseReader.ObjectReader<ContentPage>() {
          @Override
          public ContentPage read(ResponseReader reader) {
            return contentPageFieldMapper.map(reader);
          }
        });
        return new Data(overrideIds, contentPage);
      }
    }
  }

  public static class ContentPage {
    /**
     * __typename is required. pageIds and pageName carry the true flag, so either can be null in a
     * valid reply.
     */
    static final ResponseField[] $responseFields = {
      ResponseField.forString("__typename", "__typename", null, false, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forList("pageIds", "pageIds", null, true, Collections.<ResponseField.Condition>emptyList()),
      ResponseField.forString("pageName", "pageName", null, true, Collections.<ResponseField.Condition>emptyList())
    };

    @NotNull final String __typename;
    @Nullable final List<Integer> pageIds;
    @Nullable final String pageName;

    public ContentPage(@NotNull String __typename, @Nullable List<Integer> pageIds, @Nullable String pageName) {
      this.__typename = Utils.checkNotNull(__typename, "__typename == null");
      // Stored without a check, so pageIds() can return null as well as an empty list. Callers
      // must handle both.
      this.pageIds = pageIds;
      this.pageName = pageName;
    }

    public String __typename() {
      return this.__typename;
    }

    public List<Integer> pageIds() {
      return this.pageIds;
    }

    public String pageName() {
      return this.pageName;
    }

    public ResponseFieldMarshaller marshaller() {
      return new ResponseFieldMarshaller() {
        @Override
        public void marshal(ResponseWriter writer) {
          writer.writeString($responseFields[0], __typename);
          // Uses the same per-item writeInt loop as the override list, keeping the written order
          // equal to the stored order.
          writer.writeList($responseFields[1], pageIds, new ResponseWriter.ListWriter<Integer>() {
            @Override
            public void write(List<? extends Integer> items, ResponseWriter.ListItemWriter listItemWriter) {
              for (Integer item : items) listItemWriter.writeInt(item);
            }
          });
          writer.writeString($responseFields[2], pageName);
        }
      };
    }

    @Override
    public String toString() {
      return "ContentPage{"
          + "__typename=" + __typename
          + ", pageIds=" + pageIds
          + ", pageName=" + pageName
          + "}";
    }

    public static final class Mapper implements ResponseFieldMapper<ContentPage> {

      @Override
      public ContentPage map(ResponseReader reader) {
        final String __typename = reader.readString($responseFields[0]);
        // A null pageIds in the reply gives null without calling the item reader. Otherwise each
        // element is read as an int, as for overrideIds.
        final List<Integer> pageIds = reader.readList($responseFields[1], new ResponseReader.ListReader<Integer>() {
          @Override
          public Integer read(ResponseReader.ListItemReader listItemReader) {
            return listItemReader.readInt();
          }
        });
        // Read last, at index 2, matching the marshaller's final write.
        final String pageName = reader.readString($responseFields[2]);
        return new ContentPage(__typename, pageIds, pageName);
      }
    }
  }
}
