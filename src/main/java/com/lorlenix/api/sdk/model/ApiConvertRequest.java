/*
 * Holds an immutable conversion request that Jackson reads and writes through its fields, with
 * getters and setters hidden from detection. Both constructors end in the JSON creator. It copies
 * the task map, which goes from criterion UUID to ApiOptions, checks each key against Criterion
 * and rejects null fields. getCriteria turns the stored keys back into Criterion objects.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

@JsonAutoDetect(
    fieldVisibility = Visibility.ANY,
    getterVisibility = Visibility.NONE,
    isGetterVisibility = Visibility.NONE,
    setterVisibility = Visibility.NONE)
public class ApiConvertRequest {
  @JsonProperty("tasks")
  private final Map<UUID, ApiOptions> tasks;
  @JsonProperty("gatewayStage")
  private final String gatewayStage;
  @JsonProperty("connectionId")
  private final String connectionId;
  @JsonProperty("s3FileUrl")
  private final String s3FileUrl;
  @JsonProperty("dataFormat")
  private final DataFormat dataFormat;

  /**
   * Takes s3FileUrl before dataFormat, the reverse of the JSON creator, so the delegating call
   * swaps them back. A null map fails inside convertTasksMap without the creator's message.
   */
  public ApiConvertRequest(
      Map<Criterion, ApiOptions> tasks,
      String gatewayStage,
      String connectionId,
      String s3FileUrl,
      DataFormat dataFormat)
      throws NullPointerException {
    this(convertTasksMap(tasks), gatewayStage, connectionId, dataFormat, s3FileUrl);
  }

  @JsonCreator
  public ApiConvertRequest(
      @JsonProperty("tasks") Map<UUID, ApiOptions> tasks,
      @JsonProperty("gatewayStage") String gatewayStage,
      @JsonProperty("connectionId") String connectionId,
      @JsonProperty("dataFormat") DataFormat dataFormat,
      @JsonProperty("s3FileUrl") String s3FileUrl)
      throws NullPointerException, NoSuchElementException {
    super();
    // Map.copyOf makes the map unmodifiable and throws NullPointerException on a null key or
    // value, so a task without options is rejected.
    this.tasks = Map.copyOf(Objects.requireNonNull(tasks, "tasks parameter is null"));
    // The lookup result is discarded, so the loop serves only as a check of each key through
    // Criterion.tryFindById; the constructor declares NoSuchElementException for it.
    for (UUID criterionId : tasks.keySet()) {
      Criterion.tryFindById(criterionId);
    }
    this.gatewayStage =
        Objects.requireNonNull(gatewayStage, "gatewayStage parameter is null");
    this.connectionId =
        Objects.requireNonNull(connectionId, "connectionId parameter is null");
    this.s3FileUrl = Objects.requireNonNull(s3FileUrl, "s3FileUrl parameter is null");
    this.dataFormat = Objects.requireNonNull(dataFormat, "dataFormat parameter is null");

  }

  /**
   * Replaces each Criterion key with its id in insertion order. If two keys share an id, the later
   * options overwrite the earlier ones.
   */
  private static Map<UUID, ApiOptions> convertTasksMap(Map<Criterion, ApiOptions> map) {
    Map<UUID, ApiOptions> result = new LinkedHashMap<UUID, ApiOptions>();
    for (Map.Entry<Criterion, ApiOptions> entry : map.entrySet()) {
      result.put(entry.getKey().getId(), entry.getValue());
    }
    return result;
  }

  /**
   * Builds a new mutable set on each call. Its order follows the stored map, which Map.copyOf
   * leaves unspecified.
   */
  public Set<Criterion> getCriteria() {
    Set<Criterion> result = new LinkedHashSet<Criterion>();
    for (UUID criterionId : tasks.keySet()) {
      result.add(Criterion.tryFindById(criterionId));
    }
    return result;
  }

  /**
   * @throws NullPointerException if the given parameter <b>criterion</b> is null
   */
  public ApiOptions getOptions(Criterion criterion) {
    return getOptions(criterion.getId());
  }

  /**
   * Returns null for an id that has no task.
   */
  public ApiOptions getOptions(UUID criterionId) {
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
