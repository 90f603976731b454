/*
 * Carries an OCR conversion request whose fields Jackson reads and writes directly, with getters
 * and setters hidden from detection. Either constructor ends in the JSON creator. It copies the
 * map from criterion UUID to ApiOptions, checks each key through Criterion and rejects null
 * fields. getTasks and getCriteria expose the tasks as an unmodifiable map or as resolved
 * Criterion objects.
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
public class ApiOcrConvertRequest {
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
   * swaps them. The keys are converted to UUIDs first.
   */
  public ApiOcrConvertRequest(
      Map<Criterion, ApiOptions> tasks,
      String gatewayStage,
      String connectionId,
      String s3FileUrl,
      DataFormat dataFormat)
      throws NullPointerException {
    this(convertTasksMap(tasks), gatewayStage, connectionId, dataFormat, s3FileUrl);
  }

  @JsonCreator
  public ApiOcrConvertRequest(
      @JsonProperty("tasks") Map<UUID, ApiOptions> tasks,
      @JsonProperty("gatewayStage") String gatewayStage,
      @JsonProperty("connectionId") String connectionId,
      @JsonProperty("dataFormat") DataFormat dataFormat,
      @JsonProperty("s3FileUrl") String s3FileUrl)
      throws NullPointerException, NoSuchElementException {
    super();
    // The copy is unmodifiable and rejects null keys or values with NullPointerException, so each
    // criterion needs non-null options.
    this.tasks = Map.copyOf(Objects.requireNonNull(tasks, "tasks parameter is null"));
    // The result is discarded, so each key is passed to Criterion.tryFindById only as a check,
    // which matches the declared NoSuchElementException.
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
   * Hands out an unmodifiable map with the same entries, so callers cannot change the request's
   * tasks.
   */
  public Map<UUID, ApiOptions> getTasks() {
    return Map.copyOf(tasks);
  }

  /**
   * Maps Criterion keys to their ids in insertion order. A null key fails at getId, and when keys
   * share an id the last options win.
   */
  private static Map<UUID, ApiOptions> convertTasksMap(Map<Criterion, ApiOptions> map) {
    Map<UUID, ApiOptions> result = new LinkedHashMap<UUID, ApiOptions>();
    for (Map.Entry<Criterion, ApiOptions> entry : map.entrySet()) {
      result.put(entry.getKey().getId(), entry.getValue());
    }
    return result;
  }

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
   * Yields null when no task exists for the id.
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
