/*
 * Builds the JSON body of an asset search. The builder collects the optional filters, and build()
 * copies them, with fixed sorting, into final fields that Jackson serializes. Every unset filter
 * becomes an empty string or an empty list. NON_EMPTY then drops these from the JSON, so only
 * filters given with content are sent.
 */
package de.galrivio.sopas.one.cloudservices.provider.assethub.rest;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.galrivio.sopas.one.cloudservices.provider.assethub.model.AssetType;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class SearchParameters {

    @JsonProperty("query")
    private final String m_query;
    @JsonProperty("partNumber")
    private final String m_partNumber;
    @JsonProperty("serialNumber")
    private final String m_serialNumber;
    @JsonProperty("assetUuid")
    private final String m_uuid;
    @JsonProperty("types")
    private final List<AssetType> m_types;
    @JsonProperty("sortOrder")
    private final String m_sortOrder;
    @JsonProperty("sortBy")
    private final String m_sortBy;

    private SearchParameters(SearchParametersBuilder builder) {
        this.m_query = Optional.ofNullable(builder.m_query).orElse("");
        this.m_partNumber = Optional.ofNullable(builder.m_partNumber).orElse("");
        this.m_serialNumber = Optional.ofNullable(builder.m_serialNumber).orElse("");
        this.m_uuid = Optional.ofNullable(builder.m_uuid).orElse("");
        // The builder's list is kept by reference, so later changes to that list also show in this
        // object.
        this.m_types = Optional.ofNullable(builder.m_types).orElse(new ArrayList<>());
        // The sort order and field are fixed, and the builder offers no setter for them. Every
        // request therefore asks for ascending order by productName.
        this.m_sortOrder = "ASC";
        this.m_sortBy = "productName";
    }

    public static class SearchParametersBuilder {

        private String m_query;
        private String m_partNumber;
        private String m_serialNumber;
        private String m_uuid;
        private List<AssetType> m_types;

        public SearchParametersBuilder setQuery(String query) {
            this.m_query = query;
            return this;
        }

        public SearchParametersBuilder setPartNumber(String partNumber) {
            this.m_partNumber = partNumber;
            return this;
        }

        public SearchParametersBuilder setSerialNumber(String serialNumber) {
            this.m_serialNumber = serialNumber;
            return this;
        }

        public SearchParametersBuilder setUuid(String uuid) {
            this.m_uuid = uuid;
            return this;
        }

        /**
         * The UUID must not be null, since toString is called on it. Passing null to the String
         * overload instead leaves the filter unset.
         */
        public SearchParametersBuilder setUuid(UUID uuid) {
            this.m_uuid = uuid.toString();
            return this;
        }

        public SearchParametersBuilder setTypes(List<AssetType> types) {
            this.m_types = types;
            return this;
        }

        public SearchParameters build() {
            return new SearchParameters(this);
        }
    }

}
