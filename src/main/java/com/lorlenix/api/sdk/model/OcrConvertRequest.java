/*
 * Immutable request that pairs conversion tasks, keyed by criterion id with their options, with
 * the gateway stage, connection id, S3 file URL and data format. The Criterion-keyed constructor
 * turns its map into a UUID-keyed one and hands it to the JSON constructor, which holds all the
 * checks, so both paths validate alike. Jackson reads and writes the fields directly, since getter
 * and setter detection is switched off. Accessors return the stored values, and getCriteria maps
 * the stored ids back to Criterion objects.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * Request to convert an uploaded file, holding the tasks (criterion id and options)
 * plus the data of the gateway connection, the file location and the data format.
 */
@JsonAutoDetect(
        fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE
)
public class OcrConvertRequest
{
    /**
     * Unmodifiable copy made by Map.copyOf, so it holds no null keys or values and its iteration
     * order is not the order the caller supplied.
     */
    @JsonProperty("tasks")           private final Map<UUID, LAiOptions> tasks;
    @JsonProperty("gatewayStage")  private final String          gatewayStage;
    @JsonProperty("connectionId")       private final String          connectionId;
    @JsonProperty("s3FileUrl")           private final String          s3FileUrl;
    @JsonProperty("dataFormat")         private final DataFormat dataFormat;

    public OcrConvertRequest(final Map<Criterion, LAiOptions> tasks,
                             final String                     gatewayStage,
                             final String                connectionId,
                             final String                     s3FileUrl,
                             final DataFormat                    dataFormat)
    throws NullPointerException
    {
        // The delegate takes dataFormat before s3FileUrl, so the arguments are reordered here. A
        // null tasks map fails inside convertTasksMap, before the named null check in the delegate
        // runs.
        this(
                convertTasksMap(tasks),
                gatewayStage,
                connectionId,
                dataFormat,
                s3FileUrl
        );
    }

    /**
     * Constructor checking that all parameters are non-null and all criterion ids are known.
     */
    @JsonCreator
    public OcrConvertRequest(@JsonProperty("tasks")           final Map<UUID, LAiOptions> tasks,
                             @JsonProperty("gatewayStage")    final String          gatewayStage,
                             @JsonProperty("connectionId")    final String          connectionId,
                             @JsonProperty("dataFormat")      final DataFormat       dataFormat,
                             @JsonProperty("s3FileUrl")       final String                s3FileUrl)
    throws NullPointerException, NoSuchElementException
    {
        // Map.copyOf also throws NullPointerException for any null key or value inside tasks.
        this.tasks   = Map.copyOf(Objects.requireNonNull(tasks, "tasks parameter is null"));
        // Each id is looked up and the result discarded, so any failure of the lookup surfaces
        // here, during construction, rather than later in getCriteria.
        for (UUID criterionId : tasks.keySet()) Criterion.tryFindById(criterionId);  // might throw

        this.gatewayStage = Objects.requireNonNull(gatewayStage,    "gatewayStage parameter is null");
        this.connectionId = Objects.requireNonNull(connectionId,    "connectionId parameter is null");
        this.s3FileUrl    = Objects.requireNonNull(s3FileUrl,       "s3FileUrl parameter is null");
        this.dataFormat   = Objects.requireNonNull(dataFormat,      "dataFormat parameter is null");
    }

    public Map<UUID, LAiOptions> getTasks() {
        return Map.copyOf(tasks);
    }


    // Helper for public constructor
    private static Map<UUID, LAiOptions> convertTasksMap(final Map<Criterion, LAiOptions> map)
    {
        final Map<UUID, LAiOptions> result = new LinkedHashMap<>();

        for (Map.Entry<Criterion, LAiOptions> entry : map.entrySet())
        {
            // Two criteria with the same id collapse into one entry, with the later one's options
            // winning; a null criterion key throws NullPointerException at getId.
            result.put(entry.getKey().getId(), entry.getValue());
        }
        return result;
    }

    public Set<Criterion> getCriteria()
    {
        // The order follows the stored map's iteration, not the order in which the tasks were
        // given.
        final Set<Criterion> result = new LinkedHashSet<>();
        for (UUID criterionId : tasks.keySet())
            result.add(Criterion.tryFindById(criterionId));
        return result;
    }

    public LAiOptions getOptions(Criterion criterion) {
        return getOptions(criterion.getId());
    }

    public LAiOptions getOptions(UUID criterionId) {
        // Returns null for an id that has no task.
        return tasks.get(criterionId);
    }

    public String getGatewayStage() {
        return gatewayStage;
    }

    public String getConnectionId() {
        return connectionId;
    }

    public String getS3FileUrl() {
        return s3FileUrl;
    }

    public DataFormat getDataFormat() {
        return dataFormat;
    }

}
