/*
 * Sends one contract file for analysis of deadlines with metadata, three further criteria and a
 * pattern search for amounts, then prints the clause texts, the deadline dates and the search
 * hits. It finishes by writing a PDF report beside the file. Errors in the response are printed
 * and end the run before anything else is printed or written.
 */
import com.lorlenix.api.sdk.client.LAiClient;
import com.lorlenix.api.sdk.model.Clause;
import com.lorlenix.api.sdk.model.Criterion;
import com.lorlenix.api.sdk.model.LAiOption;
import com.lorlenix.api.sdk.model.LAiOptions;
import com.lorlenix.api.sdk.model.LAiRequest;
import com.lorlenix.api.sdk.model.LAiResponse;
import com.lorlenix.api.sdk.model.TextSpan;
import com.lorlenix.api.sdk.model.metadata.MetadataEntity;
import com.lorlenix.api.sdk.model.metadata.SparseDate;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchResult;
import com.lorlenix.api.sdk.model.smartsearch.SmartSearchTask;
import com.lorlenix.api.sdk.utils.oreg.Oreg;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * Analyzes the contract named on the command line and writes the PDF report next to it.
 * The API key comes from the environment variable LAI_API_KEY.
 */
public class AnalyzeContract {

    public static void main(String[] args) throws Exception {
        // The contract path is the first argument, and running without one throws
        // ArrayIndexOutOfBoundsException.
        File contract = new File(args[0]);
        List<Criterion> criteria = List.of(Criterion.PERIOD_OF_NOTICE, Criterion.FORCE_MAJEURE, Criterion.FINES);
        // The pattern text reads as digits with optional groups of a dot and three digits, then a
        // space, then EUR or Euro, so text like 1.500 EUR fits it.
        SmartSearchTask amounts = new SmartSearchTask("amounts",
                Oreg.of("\\d+(?:\\.\\d{3})*").then(" ").then(Oreg.of("EUR").or("Euro")).toString());

        try (LAiClient client = LAiClient.getInstance(System.getenv("LAI_API_KEY"))) {
            // DEADLINES is requested on its own with the METADATA option, while the other three
            // criteria get no options.
            LAiResponse response = client.analyzeSync(LAiRequest.builder()
                    .criterion(Criterion.DEADLINES, new LAiOptions(LAiOption.METADATA))
                    .criteria(criteria)
                    .smartSearch(amounts)
                    .fileData(contract));

            if (response.hasErrors()) {
                response.getErrors().forEach(error -> System.out.println("Error: " + error.getName() + " - " + error.getDescription()));
                return;
            }
            System.out.println("== " + Criterion.DEADLINES.getName());
            for (Clause clause : response.getClauses(Criterion.DEADLINES))
                System.out.println("  " + clause.getClauseText().replace('\n', ' '));
            // getCriterionMetadata needs DEADLINES among the result keys, or it throws
            // NullPointerException.
            for (MetadataEntity<SparseDate> date : response.getCriterionMetadata(Criterion.DEADLINES).getSparseDates())
                System.out.println("  date: " + date.getData());
            for (Criterion criterion : criteria) {
                System.out.println("== " + criterion.getName());
                for (Clause clause : response.getClauses(criterion))
                    System.out.println("  " + clause.getClauseText().replace('\n', ' '));
            }
            System.out.println("== search '" + amounts.getName() + "'");
            // Hits are looked up by the task's id, and a task without hits gives an empty list.
            for (SmartSearchResult hit : response.getSmartSearchResults(amounts.getId())) {
                TextSpan span = hit.getTextSpan();
                // Each span indexes into the full document text, so a span from 10 to 16 prints 6
                // characters.
                System.out.println("  " + response.getDocumentText().substring(span.getBeginIndex(), span.getEndIndex()));
            }
            // getAbsoluteFile is needed because a bare name such as a.docx has no parent of its
            // own; the report for /x/a.docx becomes /x/a.docx.pdf.
            File report = new File(contract.getAbsoluteFile().getParentFile(), contract.getName() + ".pdf");
            try (FileOutputStream out = new FileOutputStream(report)) {
                // createPdfFromResult throws when the response has errors or no results, and the
                // earlier return already rules out errors.
                response.createPdfFromResult(contract.getName()).writeTo(out);
            }
            System.out.println("Report: " + report);
        }
        // The websocket container's threads outlive the client.
        System.exit(0);
    }
}
