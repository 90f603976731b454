package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.client.LAiLanguage;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import org.springframework.data.annotation.PersistenceConstructor;

/**
 * Only fields are serialized, and getters and setters are ignored, so the JSON shape comes from
 * the field names. Derived getters such as getData and getTasks never appear in the output.
 * Unknown properties are dropped on read.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY, isGetterVisibility = JsonAutoDetect.Visibility.NONE, getterVisibility = JsonAutoDetect.Visibility.NONE, setterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class LAiRequest {
    @JsonProperty("promiseId") private final UUID promiseId;
    @JsonProperty("tasks") private final Map<UUID, LAiOptions> tasks;
    @JsonProperty("smartSearchTasks") private final Map<UUID, SmartSearchTask> smartSearchTasks;
    @JsonProperty("dataFormat") private final DataFormat dataFormat;
    @JsonProperty("encodedData") private final String encodedData;
    @JsonProperty("connectionId") private final String connectionId;
    @JsonProperty("language") private final LAiLanguage language;
    @JsonProperty("ocrMode") private final OcrMode ocrMode;
    @JsonProperty("nerMode") private final NerMode nerMode;
    @JsonProperty("s3Link") private final String s3Link;
    @JsonProperty("restEndpoint") private final String restEndpoint;
    @JsonProperty("settings") private final Map<SettingsKey, Object> settings;

    /**
     * Jackson and Spring Data both build instances through this constructor, so every check below
     * also runs when a request is deserialized or loaded, not only when the Builder creates it.
     */
    @JsonCreator
    @PersistenceConstructor
    private LAiRequest(@JsonProperty("promiseId") UUID promiseId,
                       @JsonProperty("tasks") Map<Criterion, LAiOptions> tasks,
                       @JsonProperty("smartSearchTasks") Map<?, SmartSearchTask> smartSearchTasks,
                       @JsonProperty("dataFormat") DataFormat dataFormat, @JsonProperty("encodedData") String encodedData,
                       @JsonProperty("connectionId") String connectionId, @JsonProperty("language") LAiLanguage language,
                       @JsonProperty("ocrMode") OcrMode ocrMode, @JsonProperty("nerMode") NerMode nerMode,
                       @JsonProperty("s3Link") String s3Link, @JsonProperty("settings") Map<SettingsKey, ?> settings,
                       @JsonProperty("restEndpoint") String restEndpoint)
            throws NullPointerException, IllegalArgumentException, IllegalStateException, LAiError {

        this.promiseId = Objects.requireNonNull(promiseId, "promiseId is null");

        // Cast criterion to ID for serialization
        this.tasks = new LinkedHashMap<>();
        // Each criterion is stored under its UUID, and the getters resolve it back with
        // Criterion.findById. Each criterion gets its own copy of the options, so changing one
        // criterion's flags leaves the others and the caller's options untouched.
        for (final var entry : Objects.requireNonNull(tasks, "tasks parameter is null").entrySet())
            this.tasks.put(entry.getKey().getId(), new LAiOptions(entry.getValue()));

        // Copy smart search tasks
        this.smartSearchTasks = new LinkedHashMap<>();

        // Verify that map is correctly initialized
        for (var task : Objects.requireNonNull(smartSearchTasks, "smartSearchTasks parameter is null").entrySet()) {
            // A key may be the task's name, as the Builder produces, or its id, as this class
            // stores it; read back from JSON, the id arrives as a string. Either way the entry is
            // re-keyed by id, so a serialized request can be read back in.
            if (!Objects.equals(task.getKey(), task.getValue().getName()) && !Objects.equals(String.valueOf(task.getKey()), String.valueOf(task.getValue().getId()))) {
                throw new IllegalStateException("Mapping from '" + task.getKey() + "' to " + SmartSearchTask.class.getSimpleName() +
                        " with identifier '" + task.getValue().getName() + "' or '" + task.getValue().getId() + "' is invalid. Key and identifier (or task ID) have to be equals.");
            }

            this.smartSearchTasks.put(task.getValue().getId(), task.getValue());
        }

        this.dataFormat = dataFormat;
        this.s3Link = s3Link;
        // The basic Base64 decoder rejects whitespace, so leading and trailing whitespace is
        // trimmed before decoding. A null value is kept, and the request then relies on s3Link.
        this.encodedData = encodedData != null ? encodedData.trim() : encodedData;
        this.connectionId = Objects.requireNonNull(connectionId, "connectionId parameter is null");
        this.language = Objects.requireNonNull(language, "language parameter is null");
        // These defaults apply only when the value is absent from the input. The Builder's own
        // default NER mode is PERFORMANCE, not STANDARD.
        this.ocrMode = ocrMode == null ? OcrMode.AUTOMATIC : ocrMode;
        this.nerMode = nerMode == null ? NerMode.STANDARD : nerMode;
        this.restEndpoint = checkRestEndpoint(restEndpoint);

        // Availability is checked on the original Criterion keys, because this.tasks only holds
        // their ids.
        checkLanguageCriteria(tasks.keySet(), language);

        // Map.copyOf makes the map immutable and throws NullPointerException on a null key or
        // value.
        this.settings = settings == null ? Map.of() : Map.copyOf(settings);

        // The Base64 check runs last so that every field is set first. An invalid Base64 string
        // raises IllegalArgumentException from the decoder. Decoded bytes that do not match
        // dataFormat are rejected by requireMatchingFormat.
        if (this.encodedData != null)
            dataFormat.requireMatchingFormat(decode(this.encodedData));
    }

    /**
     * Null and "" both mean no endpoint and become null. A whitespace-only value is rejected. Any
     * other value is returned as is, without trimming.
     */
    private static String checkRestEndpoint(String restEndpoint) throws IllegalArgumentException {
        if (restEndpoint == null || restEndpoint.isEmpty())
            return null;
        else if (restEndpoint.isBlank())
            throw new IllegalArgumentException("Specified restEndpoint is not valid: '" + restEndpoint + "'");
        return restEndpoint;
    }
    private Boolean checkLanguageCriteria(Collection<Criterion> criteria, LAiLanguage language) throws LAiError{
        for(Criterion criterion : criteria){
            // Stops at the first criterion not offered in the language and throws LAiError with
            // code 0 and stage CLIENT_SIDE.
            if(!criterion.isAvailableInLanguage(language))
                throw new LAiError("Criterion Error", "Criterion:" + criterion.toString() + " is not available in the chosen language", 0, LAiStage.CLIENT_SIDE);
        }
        return true;
    }

    /**
     * Creates a {@link Map} of {@link Criterion} and {@link LAiOptions} objects.
     * The options object is the same for every criteria.
     *
     * @param criteria Criteria to use
     * @param options Options applied to all {@link Criterion}
     *
     * @return a new LinkedHashMap<Criterion, LAiOptions> instance.
     *
     * @throws NullPointerException If criterion or options are null.
     * @throws IllegalArgumentException If specified {@link Collection} contains multiple occurrence of the same {@link Criterion}.
     * To set multiple flags for a criterion use the {@link LAiOptions#LAiOptions(LAiOptions)} constructor or the
     * {@link LAiOptions#enable(LAiOption)} methods.
     *
     * @see LAiOption
     */
    public static Map<Criterion, LAiOptions> buildTasks(Collection<Criterion> criteria, LAiOptions options) throws IllegalArgumentException {
        // A duplicate shows up as a size mismatch; for example, [A, B, A] reports (2/3).
        // Set.copyOf also throws NullPointerException on a null collection or a null element
        // before the null check below is reached.
        if (Set.copyOf(criteria).size() != criteria.size())
            throw new IllegalArgumentException("Criterion is defined multiple times in criteria parameter (" + Set.copyOf(criteria).size() + "/" + criteria.size() + ")");
        
        final var tasks = new LinkedHashMap<Criterion, LAiOptions>();
        // Each criterion gets its own copy of options, so changing one criterion's flags leaves
        // the others untouched.
        for (final var criterion : Objects.requireNonNull(criteria, "criteria paramter is null"))
            tasks.put(criterion, new LAiOptions(options));

        return tasks;
    }

    private static String encode(byte[] data) { return Base64.getEncoder().encodeToString(data); }
    private static byte[] decode(String encodedData) { return Base64.getDecoder().decode(encodedData); }

    /**
     * Adds a criterion and the according {@link LAiOptions} to the task request.
     *
     * @param criterion Criterion to add to the request
     * @param options Analysis options to use for this criterion
     *
     * @throws NullPointerException If specified criterion is null.
     * @throws IllegalArgumentException If the specified criterion is already part of this request.
     */
    public void addTask(Criterion criterion, LAiOptions options) throws NullPointerException, IllegalArgumentException {
        final var oldOptions = tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId());
        if (oldOptions != null)
            throw new IllegalArgumentException("The specified criterion is already part of this request. If you would like to change the analysis options please use the enableOption(...), disableOption(...) and setOption(...) methods.");

        // Stores a copy, so later changes to the caller's options object do not reach this
        // request.
        tasks.put(criterion.getId(), new LAiOptions(options));
    }

    /**
     * Enables an analysis option of the provided criterion.
     *
     * @param criterion The criterion whose analysis options should be changed
     * @param option The analysis option to enable for this criterion
     *
     * @return Returns true if the option has been enabled.
     *
     * @throws NullPointerException If the provided criterion is null.
     */
    public boolean enableOption(Criterion criterion, LAiOption option) throws NullPointerException {
        // A criterion that is not part of the request fails here with NullPointerException, not
        // NoSuchElementException.
        return Objects.requireNonNull(tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '" + criterion + "' " +
                "is not part of this request. You can include it using the addTask method.").enable(option);
    }

    /**
     * Disables an analysis option of the provided criterion.
     *
     * @param criterion The criterion whose analysis options should be changed
     * @param option The analysis option to disable for this criterion
     *
     * @return Returns true if the option has been disabled.
     *
     * @throws NullPointerException If the provided criterion is null.
     */
    public boolean disableOption(Criterion criterion, LAiOption option) throws NullPointerException {
        return Objects.requireNonNull(tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '" + criterion + "' " +
                "is not part of this request. You can include it using the addTask method.").disable(option);
    }

    /**
     * Forcefully sets an analysis option for the provided criterion.
     *
     * @param criterion The criterion whose analysis option should be changed
     * @param option The analysis option to change for this criterion
     * @param enabled {@code true} if the analysis option should be enabled and {@code false} if it should be disabled
     *
     * @return Returns true if the option has been changed as specified.
     *
     * @throws NullPointerException If the provided criterion is null.
     */
    public boolean setOption(Criterion criterion, LAiOption option, boolean enabled) throws NullPointerException {
        return Objects.requireNonNull(tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '" + criterion + "' " +
                "is not part of this request. You can include it using the addTask method.").set(option, enabled);
    }

    public Set<Criterion> getEnabledCriteria() {
        final var criteria = new LinkedHashSet<Criterion>();
        // Resolve criteria from their IDs
        for (final var criterionId : tasks.keySet())
            criteria.add(Criterion.findById(criterionId));

        return criteria;
    }

    public DataFormat getDataFormat() { return dataFormat; }
    public byte[] getData() { return encodedData == null ? null : decode(encodedData); }
    public String getConnectionId() { return connectionId; }

    /**
     * Returns the current API options for the specified criterion.
     *
     * @param criterion The criterion to get the API options for.
     *
     * @throws NoSuchElementException If the specified criterion is not part of this request.
     */
    public LAiOptions getApiOptions(Criterion criterion) throws NoSuchElementException {
        // Returns the live options object, so changing it changes this request.
        final var options = tasks.get(criterion.getId());
        if (options == null)
            throw new NoSuchElementException("The criterion '" + criterion + "' is not part of this " + getClass().getSimpleName() + ".");

        return options;
    }

    public Map<Criterion, LAiOptions> getTasks() {
        final var result = new LinkedHashMap<Criterion, LAiOptions>();
        // Resolve criteria from their IDs
        for (var entry: tasks.entrySet())
            result.put(Criterion.findById(entry.getKey()), entry.getValue());

        return result;
    }

    public Map<SettingsKey, Object> getSettings() {
        return Map.copyOf(settings);
    }
    public Object getSetting(SettingsKey setting) {
        // A key that is absent falls back to that key's own default.
        return settings.getOrDefault(setting, setting.getDefault());
    }

    public UUID getPromiseId() {
        return promiseId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static Builder builder(LAiOptions defaultOptions) {
        return new Builder().defaultOptions(defaultOptions);
    }

    public static class Builder {

        /**
         * These are mutable statics read when a Builder is created. Changing them affects only
         * builders created afterwards.
         */
        public static LAiLanguage DEFAULT_LANGUAGE = LAiLanguage.german;
        public static OcrMode DEFAULT_OCR_MODE = OcrMode.AUTOMATIC;
        public static NerMode DEFAULT_NER_MODE = NerMode.PERFORMANCE;

        private final Map<Criterion, LAiOptions> tasks = new LinkedHashMap<>();

        public byte[] getData() {
            return data;
        }

        private final Map<String, SmartSearchTask> smartSearchTasks = new LinkedHashMap<>();
        private DataFormat dataFormat;
        private byte[] data;
        private LAiOptions defaultOptions = new LAiOptions();
        private String connectionId;
        private LAiLanguage language = DEFAULT_LANGUAGE;
        private OcrMode ocrMode = DEFAULT_OCR_MODE;
        private NerMode nerMode = DEFAULT_NER_MODE;
        private String s3Link;
        private String restEndpoint;
        private Map<SettingsKey, Object> settings = new LinkedHashMap<>();

        /**
         * Data and the S3 link are mutually exclusive, so whichever is set last wins. Unlike the
         * other setters, this one does not return the builder.
         */
        public void setS3Link(String s3Url){
             this.s3Link = s3Url;
             this.data = null;
        }

        public DataFormat getDataFormat(){
            return dataFormat;
        }

        public Builder() {
            this.restEndpoint = null;
            // An empty link counts as no link in build, which checks its length.
            this.s3Link = "";
        }

        public Builder smartSearch(SmartSearchTask task) throws IllegalStateException {
            // Tasks are keyed by name, and a second task with the same name throws.
            if (smartSearchTasks.put(task.getName(), task) != null)
                throw new IllegalStateException(SmartSearchTask.class.getSimpleName() + " with identifier '" + task.getName() + "' already exists");

            return this;
        }

        public Builder smartSearch(Collection<SmartSearchTask> tasks) throws IllegalStateException {
            for (final var task : tasks)
                smartSearch(task);

            return this;

        }

        public Builder tasks(Map<Criterion, LAiOptions> tasks) throws IllegalStateException {
            for (final var task : tasks.entrySet())
                if (this.tasks.put(task.getKey(), task.getValue()) != null)
                    throw new IllegalStateException("Tasks with key '" + task.getKey() + "' already defined");

            return this;
        }

        public Builder criteria(Collection<Criterion> criteria) throws NullPointerException {
            return criteria(criteria, defaultOptions);
        }
         
         public Builder criteria(Criterion ...criteria) throws NullPointerException {
             return criteria(criteria, defaultOptions);
         }

        public Builder criteria(Criterion[] criteria, LAiOptions options) throws NullPointerException {
            for(final var criterion: Objects.requireNonNull(criteria, "criteria parameter is null"))
                criterion(Objects.requireNonNull(criterion, "criterion within criteria parameter is null"), options);

            return this;
        }

        public Builder criteria(Collection<Criterion> criteria, LAiOptions options) throws NullPointerException {
            for (final var criterion : Objects.requireNonNull(criteria, "criteria is null"))
                criterion(criterion, options);

            return this;
        }

        public Builder criterion(Criterion criterion) throws NullPointerException {
            return criterion(criterion, defaultOptions);
        }

        public Builder criterion(Criterion criterion, LAiOptions options) throws NullPointerException {
            // The options object is stored as given, not copied. All criteria added with
            // defaultOptions therefore share one instance here; the built request copies it.
            tasks.put(Objects.requireNonNull(criterion, "criterion is null"),
                      Objects.requireNonNull(options, "options is null"));

            return this;
        }

        public Builder defaultOptions(LAiOptions options) throws NullPointerException {
            defaultOptions = Objects.requireNonNull(options, "options is null");

            return this;
        }

        public Builder settings(Map<SettingsKey, Object> settings) throws NullPointerException {
            // The settings are an immutable copy, and null keys or values are rejected.
            this.settings = Map.copyOf(Objects.requireNonNull(settings, "settings is null"));
            return this;
        }

        public Builder fileData(byte[] data, DataFormat format) throws NullPointerException, IllegalArgumentException {
            Objects.requireNonNull(format, "format is null").requireMatchingFormat(Objects.requireNonNull(data, "data is null"));

            this.data = data;
            this.dataFormat = format;
            this.s3Link = null;

            return this;
        }

        /** Uses the already set data format, or resolves it from the binary contents. **/
        public Builder fileData(byte[] data) throws NullPointerException, IllegalArgumentException {

            Objects.requireNonNull(data, "data is null");
            // A format set by an earlier call takes precedence and is only validated against the
            // data, never re-resolved.
            if(this.dataFormat != null){
                this.dataFormat.requireMatchingFormat(data);
            } else {
                this.dataFormat = DataFormat.resolve(data);
                if(this.dataFormat == null)
                    throw new IllegalArgumentException("Cannot resolve DataFormat from data");

            }
            this.data = data;
            this.s3Link = null;
            return this;
        }

        public Builder ocrMode(OcrMode mode) throws NullPointerException{
            this.ocrMode = Objects.requireNonNull(mode, "mode is null");

            return this;
        }

        /**
         * Invalid Base64 throws IllegalArgumentException from the decoder.
         */
        public Builder fileData(String base64EncodedData, DataFormat format) throws NullPointerException, IllegalArgumentException {
            return fileData(decode(Objects.requireNonNull(base64EncodedData, "base64EncodedData parameter is null")),
                               Objects.requireNonNull(format, "format is null"));
        }

        public Builder fileData(File file, DataFormat format) throws NullPointerException, IllegalArgumentException, IOException {
            try (var fIS = new FileInputStream(Objects.requireNonNull(file, "file parameter is null"))) {
                // The whole file is read into memory.
                return fileData(fIS.readAllBytes(), Objects.requireNonNull(format, "format parameter is null"));
            }
        }

        /** Resolves the data format from the file name, or else from the binary contents. **/
        public Builder fileData(File file) throws NullPointerException, IllegalArgumentException, IOException {
            try (var fIS = new FileInputStream(Objects.requireNonNull(file, "file parameter is null"))) {
                var bytes = fIS.readAllBytes();
                // The file name is tried first, and the binary contents only when the name gives
                // no format.
                var dataFormat= DataFormat.resolve(file.getName());
                if(dataFormat == null){
                    dataFormat = DataFormat.resolve(bytes);
                    if(dataFormat == null)
                        throw new IllegalArgumentException("Cannot resolve file format from file name or its binary contents");
                }
                return fileData(bytes, dataFormat);

            }
        }

        public Builder connectionId(String connectionId) throws NullPointerException, IllegalArgumentException {
            // Blank identifiers are rejected. build does not check connectionId, so a builder that
            // was never given one fails in the constructor with NullPointerException.
            if (Objects.requireNonNull(connectionId, "connectionId is null").isBlank())
                throw new IllegalArgumentException("'" + connectionId + "' is not a valid connection identifier.");

            this.connectionId = connectionId;

            return this;
        }

        public Builder language(LAiLanguage language) throws NullPointerException {
            this.language = Objects.requireNonNull(language, "language is null");

            return this;
        }

        public Builder nerMode(NerMode nerMode) throws NullPointerException {
            this.nerMode = Objects.requireNonNull(nerMode, "nerMode is null");

            return this;
        }

        public Builder sendToRestEndpoint(String restEndpoint) throws IllegalArgumentException {
            this.restEndpoint = checkRestEndpoint(restEndpoint);
            return this;
        }

        public LAiRequest build(UUID promiseId) throws IllegalStateException, LAiError {
            // The checks run in order. Any one task kind is enough. Then a format is required,
            // then data or a non-empty S3 link, and forced OCR is refused on RAW text.
            if (tasks.isEmpty() && smartSearchTasks.isEmpty())
                throw new IllegalStateException("No criteria or SmartSearchTasks in the analysis request.");

            if (dataFormat == null)
                throw new IllegalStateException("No file data format specified.");

            if ((data == null || data.length == 0) && (s3Link == null || s3Link.length() == 0))
                throw new IllegalStateException("No file data specified.");

            if (dataFormat == DataFormat.RAW && ocrMode == OcrMode.FORCE)
                throw new IllegalStateException("Cannot force OCR on raw text.");

            // Without bytes, encodedData is null and the request is driven by s3Link. A null
            // promiseId or a criterion not offered in the language fails in the constructor.
            if (data == null || data.length == 0)
                    return new LAiRequest(promiseId,
                            tasks,
                            smartSearchTasks,
                            dataFormat, null,
                            connectionId, language, ocrMode, nerMode, s3Link,
                            settings,
                            restEndpoint);
            else
                return new LAiRequest(promiseId,
                                      tasks,
                                      smartSearchTasks,
                                      dataFormat, encode(data),
                                      connectionId, language, ocrMode, nerMode, s3Link,
                                      settings,
                                      restEndpoint);

        }
    }
}
