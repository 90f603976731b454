/*
 * Describes one analysis request: criteria mapped to analysis options, named smart search tasks, a
 * data format, the payload as Base64 text or an s3Link, a connection id and a language. The
 * Builder collects these in any order, checks them in build(), Base64-encodes the bytes and calls
 * the private constructor, which Jackson also uses when reading JSON. That constructor stores a
 * new ApiOptions per criterion under the criterion's UUID, checks smart search keys and criterion
 * languages, and checks decoded data against the format. The getters turn UUIDs back into criteria
 * through Criterion.findById, and the option methods change the stored ApiOptions in place.
 */
package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.client.Language;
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

/**
 * Jackson reads and writes the fields directly and ignores getters, so the JSON form holds tasks
 * keyed by UUID rather than the Criterion map that getTasks returns.
 */
@JsonAutoDetect(
    fieldVisibility = JsonAutoDetect.Visibility.ANY,
    isGetterVisibility = JsonAutoDetect.Visibility.NONE,
    getterVisibility = JsonAutoDetect.Visibility.NONE,
    setterVisibility = JsonAutoDetect.Visibility.NONE)
public class ApiRequest
{
	
	
	/**
	 * Build-time validation and JSON reading both go through here, so the same checks apply to
	 * both. connectionId and language must be non-null; Builder.build does not check connectionId,
	 * so a builder on which connectionId() was never called fails here with a
	 * NullPointerException.
	 */
	@JsonCreator
	private ApiRequest(
		@JsonProperty("tasks") Map<Criterion, ApiOptions> tasks,
		@JsonProperty("smartSearchTasks") Map<String, SmartSearchTask> smartSearchTasks,
		@JsonProperty("dataFormat") DataFormat dataFormat,
		@JsonProperty("encodedData") String encodedData,
		@JsonProperty("connectionId") String connectionId,
		@JsonProperty("language") Language language,
		@JsonProperty("s3Link") String s3Link)
		throws NullPointerException, IllegalArgumentException, IllegalStateException, ApiError
	{
		super();
        
        // The tasks field is initialised at its declaration, so it already exists here. Tasks are
        // keyed by criterion id and mapped back through Criterion.findById in the getters. Each
        // criterion gets its own copy of the options.
        for(Map.Entry<Criterion, ApiOptions> entry : Objects.requireNonNull(tasks, "tasks parameter is null").entrySet())
        {
            this.tasks.put(entry.getKey().getId(), new ApiOptions(entry.getValue()));
        }
        
        this.smartSearchTasks = new LinkedHashMap<>();
        
        for(Map.Entry<String, SmartSearchTask> task : Objects.requireNonNull(smartSearchTasks, "smartSearchTasks parameter is null").entrySet())
        {
        	// A smart search task must be stored under its own name; a null value fails with a
        	// NullPointerException when getName is called.
        	if(Objects.equals(task.getKey(), task.getValue().getName()) == false)
        	{
        		throw new IllegalStateException(
					"Mapping from '"+task.getKey()+"' to "+ SmartSearchTask.class.getSimpleName() +" with identifier '"+task.getValue().getName()+"' is invalid. Key and identifier have to be equal.");
        	}
        	
        	this.smartSearchTasks.put(task.getKey(), task.getValue());
        }
        
        
        this.dataFormat = dataFormat;
        this.s3Link = s3Link;
        // Only leading and trailing whitespace is removed, which lets padded JSON text reach the
        // Base64 decoder below without being rejected.
        this.encodedData = encodedData != null ? encodedData.trim() : encodedData; 
        this.connectionId = Objects.requireNonNull(connectionId, "connectionId parameter is null");
        this.language = Objects.requireNonNull(language, "language parameter is null");
        // Checked against the incoming criteria, so the first criterion not offered in the
        // language aborts construction with an ApiError.
        checkLanguageCriteria(tasks.keySet(),language);

        // Decoding can throw IllegalArgumentException on malformed Base64, and a null dataFormat
        // with non-null data fails with a NullPointerException; the format check repeats the one
        // done in Builder.fileData.
        if(this.encodedData != null) dataFormat.requireMatchingFormat(decode(this.encodedData));
		
	}
	
	/**
	 * An empty collection passes; otherwise the first unavailable criterion raises an ApiError
	 * with code 0 and stage CLIENT_SIDE.
	 */
	private Boolean checkLanguageCriteria(Collection<Criterion> criteria, Language language) throws ApiError {
		for(Criterion criterion : criteria) {
			if(!criterion.isAvailableInLanguage(language)){
				throw new ApiError("Criterion Error", "Criterion:"+criterion.toString()+" is not available in the chosen language", 0, ApiStage.CLIENT_SIDE);
			}
		}
		
		
		return true;
	}


    /**
     * Set.copyOf runs before the null check below, so a null collection or element already fails
     * here. Example: [A, B, A] gives a set of 2 against a size of 3, and the message ends "(2/3)".
     * Each criterion then gets its own new ApiOptions built from options.
     */
    public static Map<Criterion, ApiOptions> buildTasks(final Collection<Criterion> criteria, final ApiOptions options) throws IllegalArgumentException
    {
        if(Set.copyOf(criteria).size() != criteria.size()) throw new IllegalArgumentException("Criterion is defined multiple times in criteria parameter ("+(Set.copyOf(criteria).size())+"/"+(criteria.size())+")");
        
        
        Map<Criterion, ApiOptions> tasks = new LinkedHashMap<>();

        for(Criterion criterion : Objects.requireNonNull(criteria, "criteria paramter is null"))
        {
            tasks.put(criterion, new ApiOptions(options));
        }

        return tasks;
    }
    
    
    
    /**
     * Standard Base64 alphabet with padding and no line breaks, the format decode expects back.
     */
    private static String encode(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Throws IllegalArgumentException for text outside the basic Base64 alphabet, including
     * embedded whitespace.
     */
    private static byte[] decode(String encodedData)
    {
        return Base64.getDecoder().decode(encodedData);
    }
    

    /**
     * Keyed by criterion UUID so the JSON form needs no Criterion serialisation; the LinkedHashMap
     * keeps insertion order, which getTasks and getEnabledCriteria preserve.
     */
    @JsonProperty("tasks")
    private final Map<UUID, ApiOptions> tasks = new LinkedHashMap<>();
    
    @JsonProperty("smartSearchTasks")
    private final Map<String, SmartSearchTask> smartSearchTasks;
    
    @JsonProperty("dataFormat")
    private final DataFormat dataFormat;

    @JsonProperty("encodedData")
    private final String encodedData;

    @JsonProperty("connectionId")
    private final String connectionId; // TODO validation?
    
    @JsonProperty("language")
    private final Language language;
    
    @JsonProperty("s3Link")
    private final String s3Link;


    /**
     * Refuses a criterion that is already present instead of replacing its options.
     */
    public void addTask(Criterion criterion, ApiOptions options) throws NullPointerException, IllegalArgumentException
    {
        ApiOptions oldOptions = this.tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId());
        
        if(oldOptions != null)
        {
            throw new IllegalArgumentException("The specified criterion is already part of this request. If you would like to change the analysis options please use the enableOption(...), disableOption(...) and setOption(...) methods.");
        }

        this.tasks.put(criterion.getId(), new ApiOptions(options));
    }

    /**
     * Changes the stored options in place, so the change shows in later getTasks and getApiOptions
     * results; the result is whatever ApiOptions.enable returns. A criterion that is not in the
     * request gives a NullPointerException with a hint to use addTask.
     */
    public boolean enableOption(Criterion criterion, ApiOption option) throws NullPointerException
    {
        return Objects.requireNonNull(this.tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '"+criterion+"' is not part of this request. You can include it using the addTask method.").enable(option);
    }

    public boolean disableOption(Criterion criterion, ApiOption option) throws NullPointerException
    {
        return Objects.requireNonNull(this.tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '"+criterion+"' is not part of this request. You can include it using the addTask method.").disable(option);
    }

    public boolean setOption(Criterion criterion, ApiOption option, boolean enabled) throws NullPointerException
    {
        return Objects.requireNonNull(this.tasks.get(Objects.requireNonNull(criterion, "criterion parameter is null").getId()), "criterion '"+criterion+"' is not part of this request. You can include it using the addTask method.").set(option, enabled);
    }

    /**
     * Returns every criterion in the request regardless of which options are enabled; the set is
     * new, so changing it does not change the request.
     */
    public Set<Criterion> getEnabledCriteria()
    {
        Set<Criterion> criteria = new LinkedHashSet<>();

        for(UUID criterionId : this.tasks.keySet())
        {
            criteria.add(Criterion.findById(criterionId));
        }

        return criteria;
    }

    public DataFormat getDataFormat()
    {
        return this.dataFormat;
    }

    public byte[] getData()
    {
        // Decodes on every call. Requests built from an s3Link alone have a null encodedData and
        // return null.
        return this.encodedData == null ? null : decode(this.encodedData);
    }

    public String getConnectionId()
    {
        return this.connectionId;
    }
 
    /**
     * Returns the stored instance itself, so changing it changes this request; a null criterion
     * fails with a NullPointerException.
     */
    public ApiOptions getApiOptions(final Criterion criterion) throws NoSuchElementException
    {
        ApiOptions options = this.tasks.get(criterion.getId());

        if(options == null) throw new NoSuchElementException("The criterion '"+criterion+"' is not part of this "+this.getClass().getSimpleName()+".");
        else return options;
    }

    /**
     * The map is new, but its values are the stored ApiOptions instances.
     */
    public Map<Criterion, ApiOptions> getTasks()
    {
        Map<Criterion, ApiOptions> result = new LinkedHashMap<>();

        for(Map.Entry<UUID, ApiOptions> entry : this.tasks.entrySet())
        {
            result.put(Criterion.findById(entry.getKey()), entry.getValue());
        }

        return result;
    }
    
    
    
    
    
    public static Builder builder()
    {
        return new Builder();
    }
    
    public static Builder builder(ApiOptions defaultOptions)
    {
        return new Builder().defaultOptions(defaultOptions);
    }
    
    public static class Builder
    {
    	
    	/**
    	 * Public and not final; each Builder reads it when created, so changing it affects only
    	 * builders made afterwards.
    	 */
    	public static Language DEFAULT_LANGUAGE = Language.german;
    	

        public byte[] getData() {
			return data;
		}
		/**
		 * Clears the byte data so build takes the s3Link path. The data format is kept, and build
		 * still requires one, which in this builder only fileData sets.
		 */
		public void setS3Link(String s3Url){
			this.s3Link = s3Url;
			this.data = null;
		}
		
		public DataFormat getDataFormat() {
			return dataFormat;
		}
    	
        
    	private final Map<Criterion, ApiOptions> tasks = new LinkedHashMap<>();
    	private final Map<String, SmartSearchTask> smartSearchTasks = new LinkedHashMap<>();
    	private DataFormat dataFormat;
    	private byte[] data;
    	private ApiOptions defaultOptions = new ApiOptions();
    	private String connectionId;
    	private Language language = DEFAULT_LANGUAGE;
    	/**
    	 * Starts empty rather than null; build treats both as no link.
    	 */
    	private String s3Link = "";
    	
        /**
         * The new task is put into the map before the duplicate check, so on a duplicate name it
         * has already replaced the earlier task when the exception is thrown.
         */
        public Builder smartSearch(final SmartSearchTask task) throws IllegalStateException
        {
        	if(this.smartSearchTasks.put(task.getName(),task) != null)
        	{
        		throw new IllegalStateException(SmartSearchTask.class.getSimpleName()+ " with identifier '"+task.getName()+"' already exists");
        	}
        	
        	return this;
        }
        
        /**
         * Added one at a time, so tasks before a duplicate stay in the builder after the
         * exception.
         */
        public Builder smartSearch(final Collection<SmartSearchTask> tasks) throws IllegalStateException
        {
        	for(final SmartSearchTask task : tasks)
        	{
        		this.smartSearch(task);
        	}
        	
        	return this;
        }
        
        /**
         * Rejects a criterion already present, unlike criterion(), which silently replaces its
         * options.
         */
        public Builder tasks(Map<Criterion, ApiOptions> tasks) throws IllegalStateException
        {
        	for(Map.Entry<Criterion, ApiOptions> task : tasks.entrySet())
        	{
        		if(this.tasks.put(task.getKey(), task.getValue()) != null)
        		{
        			throw new IllegalStateException("Tasks with key '"+task.getKey()+"' already defined");
        		}
        	}
            return this;
        }

    	/**
    	 * Uses the default options held at call time. Example: criterion(A), then
    	 * defaultOptions(X), then criterion(B) gives A the earlier defaults and B gets X.
    	 */
    	public Builder criteria(Collection<Criterion> criteria) throws NullPointerException
    	{
    		return this.criteria(criteria, this.defaultOptions);
    	}
    	
        /**
         * Unlike buildTasks, the given options instance is stored as is, so criteria added in one
         * call share it in the builder; the built request copies it for each criterion.
         */
        public Builder criteria(Collection<Criterion> criteria, ApiOptions options) throws NullPointerException
        {
        	for(Criterion criterion : Objects.requireNonNull(criteria, "criteria is null"))
        	{
                this.criterion(criterion, options);
        	}
           
            return this;
        }
        
    	public Builder criterion(Criterion criterion) throws NullPointerException
    	{
    		return this.criterion(criterion, this.defaultOptions);
    	}
    	
    	/**
    	 * Replaces any options already stored for the criterion.
    	 */
    	public Builder criterion(Criterion criterion, ApiOptions options) throws NullPointerException
    	{
        	this.tasks.put(Objects.requireNonNull(criterion,"criterion is null"), Objects.requireNonNull(options,"options is null"));
                
            return this;
    	}
    	
        
        
        public Builder defaultOptions(ApiOptions options) throws NullPointerException
        {
            this.defaultOptions = Objects.requireNonNull(options, "options is null");
            return this;
        }
        
        public Builder fileData(byte[]data, DataFormat format) throws NullPointerException, IllegalArgumentException
        {
            // The format is checked for null before the data, and the bytes must pass the format
            // check before anything is stored.
            Objects.requireNonNull(format, "format is null").requireMatchingFormat(Objects.requireNonNull(data, "data is null"));
                                    
            this.data = data; 
            this.dataFormat = format;
            // Clearing the link makes the last of fileData and setS3Link decide the source, so
            // build never gets both.
            this.s3Link = null;
            return this;
            
        }
        public Builder fileData(String base64EncodedData, DataFormat format) throws NullPointerException, IllegalArgumentException
        {
            // Malformed Base64 throws IllegalArgumentException here; the bytes are encoded again
            // in build.
            return this.fileData(ApiRequest.decode(Objects.requireNonNull(base64EncodedData, "base64EncodedData parameter is null")), Objects.requireNonNull(format, "format is null"));
        }
        public Builder fileData(File file, DataFormat format) throws NullPointerException, IllegalArgumentException, IOException
        {
            // Reads the whole file into memory; try-with-resources closes the stream even when the
            // format check throws.
            try(FileInputStream fIS = new FileInputStream(Objects.requireNonNull(file, "file parameter is null")))
            {
                return this.fileData(fIS.readAllBytes(), Objects.requireNonNull(format, "format parameter is null"));
            }
        }
        
        public Builder connectionId(String connectionId) throws NullPointerException, IllegalArgumentException
        {
            // Whitespace-only ids such as "  " are rejected as well as empty ones.
            if(Objects.requireNonNull(connectionId, "connectionId is null").isBlank()) throw new IllegalArgumentException("'"+connectionId+"' is not a valid connection identifier.");
            this.connectionId = connectionId;
            return this;
        }
        
        public Builder language(Language language) throws NullPointerException {
			this.language = Objects.requireNonNull(language, "language is null");
			return this;
		}
                
        /**
         * Checks run in order: at least one criterion or smart search task, then a data format,
         * then data or a non-empty s3Link. Further errors come from the constructor: an ApiError
         * for language mismatches and a NullPointerException if no connectionId was set.
         */
        public ApiRequest build() throws IllegalStateException, ApiError
        {
            if(this.tasks.isEmpty() && this.smartSearchTasks.isEmpty())
            {
                throw new IllegalStateException("No criteria to request the analysis for are specified.");
            }
            else if(this.dataFormat == null)
            {
                throw new IllegalStateException("No file data format specified.");
                
            }
            else if((this.data == null || this.data.length == 0) && (this.s3Link == null || this.s3Link.length() == 0))
            {
                throw new IllegalStateException("No file data specified.");
            }
            else
            {
            	// A zero-length array counts as no data. Since fileData clears the link, this
            	// branch passes a null s3Link, while the other branch passes the link with null
            	// encodedData.
            	if(this.data != null && this.data.length != 0) {
                return new ApiRequest(
                    this.tasks, 
                    this.smartSearchTasks, 
                    this.dataFormat, 
                    ApiRequest.encode(this.data), 
                    this.connectionId,
                    this.language,
                    this.s3Link);
            	}
            	else {
            		return new ApiRequest(
                            this.tasks, 
                            this.smartSearchTasks, 
                            this.dataFormat, 
                            null, 
                            this.connectionId,
                            this.language,
                            this.s3Link);
            	}
            }
        }
    }
}
