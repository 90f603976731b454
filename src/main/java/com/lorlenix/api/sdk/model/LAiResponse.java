package com.lorlenix.api.sdk.model;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonAutoDetect.Visibility;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.lorlenix.api.sdk.model.metadata.CriterionMetadata;
import com.lorlenix.api.sdk.model.metadata.DocumentMetadata;
import com.lorlenix.api.sdk.model.metadata.DocumentMetadataKey;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchResult;
import com.openhtmltopdf.extend.FSSupplier;
import com.openhtmltopdf.pdfboxout.PdfRendererBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.UUID;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.HTMLWriter;
import org.dom4j.io.OutputFormat;

/**
 * The Lorlenix AI API return with a {@linkplain LAiResponse} object containing the {@code analysisResults} of for every requested
 * {@linkplain Criterion}.<br/>
 * In addition, this object can also contain metadata such as e.g. {@link DocumentMetadata Document Metadata} and
 * the {@link #documentText the document text} the {@linkplain LAiRequest} was created from can be retrieved from the
 * {@code LAiResponse} object.
 *
 */
@JsonAutoDetect(fieldVisibility = Visibility.ANY, 
				isGetterVisibility = Visibility.NONE, 
				getterVisibility = Visibility.NONE, 
				setterVisibility = Visibility.NONE)
public final class LAiResponse {

	/**
	 * Jackson reads and writes these fields directly. Getters are hidden from it, so methods like
	 * getErrors or hasErrors never become extra JSON properties.
	 */
	@JsonProperty("promiseId")
	private final UUID promiseId;
	@JsonProperty("documentText")
	private final String documentText;
	@JsonProperty("results")
	private final Map<UUID, AnalysisResults> results;
	@JsonProperty("errors")
	private final List<LAiError> errors;

	@JsonProperty("documentMetadata")
	private final Map<DocumentMetadataKey, LAiMetadata<?>> documentMetadata;

	@JsonProperty("smartSearchResults")
	private final Map<UUID, List<SmartSearchResult>> smartSearchResults;

	/**
	 * results must not be null; unlike the other inputs it has no empty default. Its keys may be a
	 * Criterion, a UUID or a UUID string, and all are stored under the UUID. A Criterion and its
	 * own UUID both present collapse into one entry, with the later one winning.
	 */
	@JsonCreator
	public LAiResponse(@JsonProperty("promiseId") UUID promiseId, @JsonProperty("documentText") String documentText, @JsonProperty("results") Map<?, AnalysisResults> results,
			@JsonProperty("documentMetadata") Map<DocumentMetadataKey, LAiMetadata<?>> documentMetadata,
			@JsonProperty("smartSearchResults") Map<UUID, List<SmartSearchResult>> smartSearchResults,
			@JsonProperty("errors") List<LAiError> errors) throws IllegalArgumentException {
		this.promiseId = promiseId;
		// After this, documentText is never null, so clause spans can always be cut from it.
		if (documentText == null) {
			this.documentText = "";
		} else {
			this.documentText = documentText;
		}

		this.results = new LinkedHashMap<UUID, AnalysisResults>();
		for (Entry<?, AnalysisResults> entry : results.entrySet()) {
			if (entry.getKey() == null) {
				throw new NullPointerException("Entry in results map is null");
			} else if (entry.getKey() instanceof Criterion) {
				this.results.put(((Criterion) entry.getKey()).getId(), entry.getValue());
			} else if (entry.getKey() instanceof UUID) {
				this.results.put((UUID) entry.getKey(), entry.getValue());
			} else if (entry.getKey() instanceof String) {
				try {
					// A malformed UUID string is reported as ClassCastException, the same error as
					// any other unsupported key type.
					this.results.put(UUID.fromString((String) entry.getKey()), entry.getValue());
				} catch (IllegalArgumentException e) {
					throw new ClassCastException("Entry in results map must be instance of UUID (Class or String representation) or Criterion but is '"
							+ entry.getKey().getClass().getSimpleName() + "'");
				}
			} else {
				throw new ClassCastException("Entry in results map must be instance of UUID (Class or String representation) or Criterion but is '"
						+ entry.getKey().getClass().getSimpleName() + "'");
			}
		}
		// Copies detach the response from the caller's maps and lists, so later changes there do
		// not show here.
		this.smartSearchResults = new LinkedHashMap<>(smartSearchResults == null ? Map.of() : smartSearchResults);
		this.errors = new ArrayList<LAiError>(errors == null ? List.of() : errors);
		this.documentMetadata = new LinkedHashMap<>(documentMetadata == null ? Map.of() : documentMetadata);
	}

	/**
	 * An unanalysed criterion yields an empty AnalysisResults rather than null, so callers can
	 * read it without a null check.
	 */
	private AnalysisResults getResult(Criterion criterion) throws NoSuchElementException {
		AnalysisResults result = results.get(criterion.getId());
		if (result == null) {
			return new AnalysisResults(criterion.getId(), List.of(), Map.of());
		}
		return result;
	}

	public UUID getPromiseId() {
		return promiseId;
	}

	/**
	 * The {@code getDocumentText()} call will return the extracted text of the document that was send for API processing.
	 * 
	 * @return the {@link #documentText}, or an empty string if none was given
	 */
	public String getDocumentText() throws NoSuchElementException {
		return documentText;
	}

	/**
	 * Returns a list of {@linkplain Clause Clauses} for the specified {@linkplain Criterion}.<br/>
	 * The {@code Clause} objects are enriched by {@linkplain #getDocumentText()}.
	 * 
	 * @param criterion the requested criterion
	 * @return the list of {@code Clause} objects
	 * @throws NoSuchElementException in case the requested {@code criterion} has not been analyzed
	 */
	public final List<Clause> getClauses(Criterion criterion) throws NoSuchElementException {
		List<SparseClause> clauses = getResult(criterion).getClauses();
		if (clauses == null) {
			throw new NoSuchElementException("The specified criterion '" + criterion + "' has not been analyzed.");
		}
		List<Clause> result = new ArrayList<Clause>();
		for (SparseClause clause : clauses) {
			// Every Clause gets the full document text together with the sparse clause that refers
			// into it.
			result.add(new Clause(getDocumentText(), clause));
		}
		return result;
	}

	/**
	 * Return a list of errors if any occurred during the processing of the API documentText.
	 * 
	 * @return the list of AI APi errors
	 * @see LAiError
	 */
	public final List<LAiError> getErrors() {
		return List.copyOf(errors);
	}

	/**
	 * If any occurred during the processing of the API request, the method returns TRUE, otherwise FALSE.
	 * 
	 * @return TRUE if this response is broken
	 * @see LAiError
	 */
	public boolean hasErrors() {
		return this.errors != null && !this.errors.isEmpty();
	}

	/**
	 * Return the smart search results for the specified task id.
	 * <p>
	 * The task id is required, so that multiple search are able to be performed against the same text.
	 * 
	 * @param id task from which the results to fetch
	 * @return the smart search results
	 * @throws NullPointerException in case id was null
	 */
	public List<SmartSearchResult> getSmartSearchResults(UUID id) throws NullPointerException, NoSuchElementException {
		// An unknown task id gives an empty list, not an exception.
		var res = smartSearchResults.get(Objects.requireNonNull(id, "id is null"));
		if (res == null) {
			return List.of();
		}
		return List.copyOf(res);
	}

	/**
	 * Returns the document metadata.
	 * 
	 * @return all {@link DocumentMetadata} for the document
	 */
	public DocumentMetadata getDocumentMetadata() {
		return new DocumentMetadata(this.documentMetadata);
	}

	/**
	 * Returns whether any document metadata exists.
	 * 
	 * @return true if document metadata exists, otherwise false
	 */
	public boolean hasDocumentMetadata() {
		return !this.documentMetadata.isEmpty();
	}

	/**
	 * Returns all metadata for one criterion.
	 * 
	 * @param criterion
	 * @return return {@link CriterionMetadata} object
	 */
	public CriterionMetadata getCriterionMetadata(Criterion criterion) {
		return this.getCriterionMetadata(criterion.getId());
	}

	/**
	 * Returns all metadata for one criterion.
	 * 
	 * @param criterionId UUID with criterion Id
	 * @return {@link CriterionMetadata} object
	 */
	public CriterionMetadata getCriterionMetadata(UUID criterionId) {
		// criterionId must be a key in results, or get returns null and getMetadata throws
		// NullPointerException.
		return new CriterionMetadata(this.results.get(criterionId).getMetadata());
	}

	/**
	 * Returns the value of the specific metadata key.
	 * 
	 * @param key {@link DocumentMetadataKey}
	 * @return LAiMetadata<?> value of metadata or null
	 */
	public LAiMetadata<?> getDocumentMetadata(DocumentMetadataKey key) {
		// Returns null when the key is absent.
		return this.documentMetadata.get(key);
	}

	/**
	 * Creates a string containing all requested criteria and the number of occurred errors.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("<" + this.getClass().getSimpleName() + " errors='" + (errors == null ? 0 : errors.size()) + "'>\n");
		builder.append("\t<criteria count='" + (results == null ? 0 : results.size()) + "'>\n");
		// Ids that Criterion.findById cannot resolve are listed as UNKNOWN instead of failing.
		for (UUID criterion : results.keySet()) {
			Criterion c = Criterion.findById(criterion);
			if (c != null) {
				builder.append("\t\t<criterion id='" + criterion + "'>" + c.getName() + "</criterion>\n");
			} else {
				builder.append("\t\t<criterion id='" + criterion + "'>UNKNOWN</criterion>\n");
			}
		}
		builder.append("\t</criteria>\n");
		builder.append("</" + this.getClass().getSimpleName() + ">");
		return builder.toString();
	}
	
	/**
	 * Hands the same stream to the PDF renderer on every supply call. A null stream, as
	 * getResourceAsStream returns for a missing resource, fails here with NullPointerException.
	 */
	private class InputStreamSupplier implements FSSupplier<InputStream> {
		private final InputStream stream;
		public InputStreamSupplier(InputStream stream) throws NullPointerException {
			this.stream = Objects.requireNonNull(stream, "InputStream is null");
		}
		@Override
		public InputStream supply() {
			return this.stream;
		}
	}
	
	/**
	 * Needs a response with no errors and at least one result. It builds an HTML page with a
	 * title, the document name and one block per criterion in results order, then renders that
	 * page to PDF.
	 */
	public ByteArrayOutputStream createPdfFromResult(String documentName) throws LAiError, IOException {
			
		// check if this response has errors or results are empty
		if (this.hasErrors()) {
			throw new LAiError("PDF creation Error",
					"The API Result has errors. It is not possible to generate a PDF out of this result", 8064, LAiStage.CLIENT_SIDE);
		}
		if (this.results.size() == 0) {
			throw new LAiError("No Results",
					"The API Result has no items. It is not possible to generate a PDF out of this", 8065, LAiStage.CLIENT_SIDE);
		}
		// output buffer for the PDF
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// html document built with dom4j
		Document document = DocumentHelper.createDocument();
		// html tag
		Element html = document.addElement("html");
		// body
		Element body = html.addElement("body");

		Element titleDiv = body.addElement("div");
		titleDiv.addAttribute("style", "display: flex; flex-direction: column; justify-content: center; text-align: center;");
		Element h1Element = titleDiv.addElement("h1");
		h1Element.addAttribute("style", "color: #000000;"
				+ "font-family: \'Roboto\';" + "font-size: 24px;" + "font-weight: 600;" + "margin: 0px 0px 20px 0px");
		h1Element.setText("Analysergebnis");

		Element fileNameDiv = body.addElement("div");
		Element fileNameP = fileNameDiv.addElement("p");
		fileNameP.addAttribute("class", "subHeader");
		fileNameP.addAttribute("style", "font-family: \'Roboto\'; font-size: 18px;font-weight: 600;margin: 0px 10px 10px 0px");
		fileNameP.setText(documentName);

		Element criterionHeaderDiv = body.addElement("div");
		Element criterionHeaderP = criterionHeaderDiv.addElement("p");
		criterionHeaderDiv.addAttribute("class", "subHeader");
		criterionHeaderP.addAttribute("style", "font-family: \'Roboto\';font-size: 18px;font-weight: 500;margin: 20px 10px 10px 0px ");
		criterionHeaderP.setText("Kriterien");

		for (AnalysisResults result : this.results.values()) {
			Element criteriaDiv = body.addElement("div");

			Element criteriaNameP = criteriaDiv.addElement("p");
			criteriaNameP.addAttribute("class", "subTitle");
			criteriaNameP.addAttribute("style", "font-family: \'Roboto\';font-size: 16px;font-weight: 500;margin: 20px 0px 10px 0px");

			int resultSize = result.getClauses().size();

			if (resultSize == 0) {
				// A criterion without clauses is still listed, with the "nicht enthalten"
				// suffix.
				criteriaNameP.addText(Criterion.tryFindById(result.getCriterionId()).getName() + " - nicht enthalten");
			} else {
				criteriaNameP.addText(Criterion.tryFindById(result.getCriterionId()).getName());
			}

			// current counts from 1. With 3 clauses, separators follow only the 1st and 2nd,
			// so none trails the last.
			int current = 1;

			for (SparseClause clause : result.getClauses()) {

				Element criteriaValueP = criteriaDiv.addElement("p");
				criteriaValueP.addAttribute("style", "font-family: \'Roboto\'; margin: 0px; font-size: 14px");
				// The span must lie inside documentText with begin <= end, or substring
				// throws. For example, begin 4 and end 9 give 5 characters.
				criteriaValueP.setText(this.documentText.substring(clause.getTextSpan().getBeginIndex(), clause.getTextSpan().getEndIndex()));

				// separator between consecutive clauses
				if (current < resultSize) {
					Element criteriaPlaceHolder = criteriaDiv.addElement("p");
					criteriaPlaceHolder.addAttribute("style", "font-family: \'Roboto\';margin: 0px; font-size: 14px");
					criteriaPlaceHolder.setText("---");
				}

				current++;
			}

		}

		PdfRendererBuilder pdfBuilder = new PdfRendererBuilder();

		pdfBuilder.useFastMode();

		StringWriter sw = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		// Empty elements are written in short form instead of as open and close pairs.
		format.setExpandEmptyElements(false);
		HTMLWriter writer = new HTMLWriter(sw, format);
		writer.write(document);
		writer.flush();

		// "/" is the base URI against which relative resources in the HTML are resolved.
		pdfBuilder.withHtmlContent(sw.toString(), "/");

		final String resource = "Roboto-Regular.ttf";
		InputStreamSupplier iss = null;
		try {
			// If the font resource is missing, the warning is printed and the PDF is rendered
			// without the Roboto font rather than failing.
			iss = new InputStreamSupplier(getClass().getClassLoader().getResourceAsStream(resource));
		}
		catch (NullPointerException e) {
			System.err.println("Missing resource '" + resource + "'");
		}
        if (iss != null) {
            // The family name must match the font-family used in the inline styles for this
            // font to apply.
            pdfBuilder.useFont(iss, "Roboto");
        }

		pdfBuilder.toStream(baos);
		pdfBuilder.run();
		// Closing a ByteArrayOutputStream has no effect, so the caller can still call
		// toByteArray.
		baos.close();
		return baos;
	}

	public static Builder builder() {
		return new Builder();
	}

	/**
	 * Collects the parts of a response. build copies everything, so the builder can keep changing
	 * or be reused afterwards.
	 */
	public static class Builder {
		private String documentText;
		private final Map<UUID, AnalysisResults> results;
		private final List<LAiError> errors;
		private final Map<DocumentMetadataKey, LAiMetadata<?>> documentMetadata;
		private final Map<UUID, List<SmartSearchResult>> smartSearchResults;

		public Builder() {
			this.documentText = "";
			this.results = new LinkedHashMap<>();
			this.errors = new ArrayList<>();
			this.documentMetadata = new LinkedHashMap<>();
			this.smartSearchResults = new LinkedHashMap<>();
		}

		public Builder text(String documentText) {
			this.documentText = (documentText == null) ? "" : documentText;
			return this;
		}

		/**
		 * A second result for the same id throws IllegalStateException and leaves the first.
		 */
		public Builder analysisResult(UUID id, AnalysisResults result) throws NullPointerException, IllegalStateException {
			if (results.putIfAbsent(
				Objects.requireNonNull(id, "id is null"),
				Objects.requireNonNull(result, "result is null")
			) != null) {
				throw new IllegalStateException();
			}
			return this;
		}

		/**
		 * Entries are added in map order. If a duplicate throws, the entries before it stay added.
		 * A null map does nothing.
		 */
		public Builder analysisResults(Map<UUID, AnalysisResults> results) throws NullPointerException, IllegalStateException {
			if (results != null) {
				for (Entry<UUID, AnalysisResults> entry : results.entrySet()) {
					analysisResult(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		public Builder error(LAiError error) throws NullPointerException {
			errors.add(Objects.requireNonNull(error, "error is null"));
			return this;
		}

		/**
		 * A null collection does nothing, but a null element throws NullPointerException through
		 * error.
		 */
		public Builder errors(Collection<LAiError> errors) {
			if (errors != null) {
				for (LAiError error : errors) {
					error(error);
				}
			}
			return this;
		}

		/**
		 * A key can be set only once; repeating it throws IllegalStateException and leaves the first.
		 */
		public Builder metadata(DocumentMetadataKey key, LAiMetadata<?> metadata) throws NullPointerException, IllegalStateException {
			if (documentMetadata.putIfAbsent(Objects.requireNonNull(key, "key is null"), Objects.requireNonNull(metadata, "metadata is null")) != null) {
				throw new IllegalStateException("Metadata with key '" + key + "' already exists");
			}
			return this;
		}

		public Builder metadata(Map<DocumentMetadataKey, LAiMetadata<?>> documentMetadata) throws NullPointerException, IllegalStateException {
			if (documentMetadata != null) {
				for (Entry<DocumentMetadataKey, LAiMetadata<?>> entry : documentMetadata.entrySet()) {
					metadata(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		/**
		 * Results for a task id already present are appended, not replaced. A null list still
		 * registers the task with an empty list. The caller's list is never stored itself, only
		 * copied.
		 */
		private void smartSearchResults(UUID taskId, List<SmartSearchResult> results) {
			List<SmartSearchResult> list = this.smartSearchResults.get(taskId);
			if (list == null) {
				list = new ArrayList<>();
			} else {
				list = new ArrayList<>(list);
			}
			if (results != null) {
				list.addAll(results);
			}
			this.smartSearchResults.put(taskId, list);
		}

		public Builder smartSearchResults(Map<UUID, List<SmartSearchResult>> results) throws NullPointerException, IllegalStateException {
			if (results != null) {
				for (Entry<UUID, List<SmartSearchResult>> entry : results.entrySet()) {
					smartSearchResults(entry.getKey(), entry.getValue());
				}
			}
			return this;
		}

		public LAiResponse build(UUID promiseId) {
			return new LAiResponse(promiseId, documentText, results, documentMetadata, smartSearchResults, errors);
		}
	}
}
