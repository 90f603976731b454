/*
 * Immutable request model carrying conversion tasks keyed by criterion id plus gateway,
 * connection, file URL, OCR and data-format settings. Callers use the Criterion-keyed constructor,
 * which turns keys into UUIDs and delegates to the Jackson creator, so both paths share one set of
 * null checks and id validation. Getters resolve ids back to Criterion objects on demand.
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
 * Only fields are auto-detected, so derived getters such as getCriteria and getOptions add no JSON
 * properties.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
                isGetterVisibility = JsonAutoDetect.Visibility.NONE,
                getterVisibility = JsonAutoDetect.Visibility.NONE,
                setterVisibility = JsonAutoDetect.Visibility.NONE)
public class LAiConvertRequest {

  @JsonProperty("tasks")
  private final Map<UUID, LAiOptions> tasks;

  @JsonProperty("gatewayStage")
  private final String gatewayStage;

  @JsonProperty("connectionId")
  private final String connectionId;

  @JsonProperty("s3FileUrl")
  private final String s3FileUrl;

  @JsonProperty("ocrMode")
  private final OcrMode ocrMode;

  @JsonProperty("dataFormat")
  private final DataFormat dataFormat;

  /**
   * @throws NullPointerException if <code>tasks</code>, a criterion in it or another required parameter is <code>null</code>
   */
  public LAiConvertRequest(Map<Criterion, LAiOptions> tasks,
                           String gatewayStage,
                           String connectionId,
                           String s3FileUrl,
                           OcrMode ocrMode,
                           DataFormat dataFormat) throws NullPointerException {
    // Arguments are reordered here because the creator takes dataFormat, ocrMode and s3FileUrl in
    // a different order than this constructor.
    this(convertTasksMap(tasks),
         gatewayStage,
         connectionId,
         dataFormat,
         ocrMode,
         s3FileUrl);
  }

  @JsonCreator
  public LAiConvertRequest(@JsonProperty("tasks") Map<UUID, LAiOptions> tasks,
                           @JsonProperty("gatewayStage") String gatewayStage,
                           @JsonProperty("connectionId") String connectionId,
                           @JsonProperty("dataFormat") DataFormat dataFormat,
                           @JsonProperty("ocrMode") OcrMode ocrMode,
                           @JsonProperty("s3FileUrl") String s3FileUrl) throws NullPointerException, NoSuchElementException {
    // Map.copyOf also throws NullPointerException on a null key or null LAiOptions value, and
    // makes later changes to the caller's map invisible here.
    this.tasks = Map.copyOf(Objects.requireNonNull(tasks, "tasks parameter is null"));
    for (UUID criterionId : tasks.keySet()) Criterion.tryFindById(criterionId);  // Let exception be thrown when criterion id is invalid
    this.gatewayStage = Objects.requireNonNull(gatewayStage, "gatewayStage parameter is null");
    this.connectionId = Objects.requireNonNull(connectionId, "connectionId parameter is null");
    this.s3FileUrl = Objects.requireNonNull(s3FileUrl, "s3FileUrl parameter is null");
    // A missing ocrMode, in JSON or from a caller, falls back to AUTOMATIC instead of failing like
    // the other fields.
    this.ocrMode = ocrMode == null ? OcrMode.AUTOMATIC : ocrMode;
    this.dataFormat = Objects.requireNonNull(dataFormat, "dataFormat parameter is null");
  }

  /**
   * If two criteria share an id, the later entry's options overwrite the earlier; a null criterion
   * fails on getId.
   */
  private static Map<UUID, LAiOptions> convertTasksMap(Map<Criterion, LAiOptions> map) {
    final Map<UUID, LAiOptions> result = new LinkedHashMap<>();
    for (Map.Entry<Criterion, LAiOptions> entry : map.entrySet()) {
      result.put(entry.getKey().getId(), entry.getValue());
    }
    return result;
  }

  /**
   * The set's order follows Map.copyOf iteration, which is unspecified, not the caller's original
   * order.
   */
  public Set<Criterion> getCriteria() {
    final Set<Criterion> result = new LinkedHashSet<>();
    for (UUID criterionId : tasks.keySet()) result.add(Criterion.tryFindById(criterionId));
    return result;
  }

  public LAiOptions getOptions(Criterion criterion) {
    return getOptions(criterion.getId());
  }

  /**
   * Returns null when the id has no task.
   */
  public LAiOptions getOptions(UUID criterionId) {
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

  public OcrMode getOcrMode() {
    return ocrMode;
  }

  public DataFormat getDataFormat() {
    return dataFormat;
  }
}
