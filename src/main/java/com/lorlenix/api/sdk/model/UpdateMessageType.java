package com.lorlenix.api.sdk.model;

/**
 * This enum holds the general type of update of {@link UpdateMessage}s.<br>
 * For analytic reports, {@code switch} clauses will be sufficient.
 */
@Deprecated
public enum UpdateMessageType {

    // Additional UpdateMessage object description fields with keywords are optional, they provide
    // further information about the entity as well as when the entity was updated and which update
    // has happened last. An exception is DELIVER_CONNECTION_ID, but that's because it's not an update type at all.

    /**
     * Fields in the object were updated: type, sector, legalType, partnerNumber.<br>
     * description contains the new company name, .<br>
     * object is the full updated company entity.
     */
    COMPANY_UPDATED("companyUpdated", "Die Unternehmensinformationen wurden geändert."),

    /**
     * The company with a particular cin was deleted.<br>
     * description contains the company cin number of the deleted company.<br>
     * object is the JSON string of the cin number.
     */
    COMPANY_DELETED("companyDeleted", "Das Unternehmen wurde aus der Datenbank entfernt."),

    /**
     * A user was created in the same company.<br>
     * Keywords contained in description: role.<br>
     * object is the JSON string of the UserAPO object.
     */
    USER_CREATED("userCreated", "Der Nutzer wurde erstellt."),

    /**
     * User information has changed in the same company (e.g. in Microsoft Active Directory).
     * Keywords contained in description: firstname, lastname, role.<br>
     * object is the JSON string of the UserWebDTO object.
     */
    USER_UPDATED("userUpdated", "Die Nutzerinformationen wurden geändert."),

    /**
     * A user in your company has been deleted.<br>
     * description contains the email address of the user to be deleted.<br>
     * object is the JSON string of the thus deleted user.
     */
    USER_DELETED("userDeleted", "Der Nutzer wurde gelöscht."),

    /**
     * Contract has been created. <br>
     * Object is the JSON string of the {@link ContractAPO} object.
     */
    CONTRACT_CREATED("contractCreated", "Ein Vertrag wurde erstellt."),

    /**
     * Contract has been updated.<br>
     * Object is the JSON string of the {@link ContractAPO} object.
     */
    CONTRACT_UPDATED("contractUpdated", "Ein Vertrag wurde geändert."),

    /**
     * Contract has been deleted.<br>
     * Object is the JSON string of the {@link ContractAPO} object.
     */
    CONTRACT_DELETED("contractDeleted", "Ein Vertrag wurde gelöscht."),

    /**
     * Contract has been queued for analysis.<br>
     * Keywords contained in description: type.<br>
     * Object is the JSON string of the {@link JQueueItem} object.
     */
    CONTRACT_QUEUED_FOR_ANALYSIS("contractAnalysisQueue", "Der Vertrag wurde in die Analyse-Warteschlange eingereiht."),

    /**
     * Contract has been queued for download.<br>
     * Keywords contained in description: type.<br>
     * Object is the JSON string of the {@link JQueueItem} object.
     */
    CONTRACT_QUEUED_FOR_DOWNLOAD("contractDownloadQueued", "Der Vertrag wurde in die Download-Warteschlange eingereiht."),

    /**
     * A custom user role has been created.<br>
     * Keywords contained in description: role.<br>
     * object is the JSON string of the new UserAPO object.
     */
    ROLE_CREATED("roleCreated", "Eine Rolle wurde erstellt."),
    /**
     * A custom user role has been updated.<br>
     * Keywords contained in description: role.<br>
     * object is the JSON string of the new UserAPO object.
     */
    ROLE_UPDATED("roleUpdated", "Eine Rolle wurde geändert."),
    /**
     * A custom user role has been deleted.<br>
     * Keywords contained in description: role.<br>
     * object is the JSON string of the deleted UserAPO object.
     */
    ROLE_DELETED("roleDeleted", "Eine Rolle wurde gelöscht."),

    /**
     * Contract profile has been created.<br>
     * Keywords contained in description: type.<br>
     * object is the JSON string of the new contract profile.
     */
    CONTRACT_PROFILE_CREATED("contractProfileCreated", "Ein Vertragsprofil wurde erstellt."),
    /**
     * Contract profile has been changed.<br>
     * Keywords contained in description: type.<br>
     * object is the JSON string of the updated contract profile.
     */
    CONTRACT_PROFILE_UPDATED("contractProfileUpdated", "Ein Vertragsprofil wurde geändert."),
    /**
     * Contract profile has been deleted.<br>
     * Keywords contained in description: type.<br>
     * object is the JSON string of the deleted contract profile.
     */
    CONTRACT_PROFILE_DELETED("contractProfileDeleted", "Ein Vertragsprofil wurde gelöscht."),

    /**
     * Contract users have changed.<br>
     * Keywords contained in description: none.<br>
     * object is the JSON string of the {@link ContractAPO} object.
     */
    CONTRACT_REMOVED_FROM_VISIBILITY("removedFromContractVisibility", "Die Benutzerzuweisungen eines Vertragen haben sich geändert."),

    /**
     * Payment information has been changed.<br>
     * Keywords contained in description: none.<br>
     * object is the JSON string of the {@link CompanyAPO} object.
     */
    PAYMENT_INFORMATION_UPDATED("paymentInformationUpdated", "Die Zahlungsinformationen ihres Unternehmens wurden geändert."),

    /**
     * The user whose connection you consume currently changed his rights in a way that may influence his visibility
     * settings of all contracts that he will be exposed to in real time.<br>
     * You should consider re-fetching your data if you proclaim that your consumer's visibility should equal the realtime visibility
     * that the consumer would gain when he queries the Contract API with his own key.<br>
     * Keywords contained in description: none.<br>
     * object is just the string "true", but we only include this field to maintain structural compatibility.
     */
    USER_RIGHTS_UPDATED("userRightsUpdated", "Ihre Benutzerrechte haben sich geändert."),

    /**
     * A contract analysis has finished with an error.<br>
     * Keywords contained in description: none.<br>
     * object is the {@code AnalysisResult} object.
     */
    ANALYSIS_ERROR("ANALYSIS_ERROR", "Die Vertragsprüfung ist fehlgeschlagen."),

    /**
     * A contract analysis has finished without any error.<br>
     * Keywords contained in description: none.<br>
     * object is the {@code AnalysisResult} object.
     */
    ANALYSIS_SUCCESS("ANALYSIS_SUCCESS", "Die Vertragsprüfung war erfolgreich."),

    /**
     * A contract analysis has finished with a warning (e.g. some referenced laws were not available).<br>
     * Keywords contained in description: none.<br>
     * object is the {@code AnalysisResult} object.
     */
    ANALYSIS_WARNING("ANALYSIS_WARNING", "Die Vertragsprüfung konnte nur teilweise abgeschlossen werden."),

    /**
     * This is for internal use only.<br>
     * Keywords contained in description: none.<br>
     * object is the JSON string of the generated connection id.
     * DO NOT RELY ON THIS ID AS A CONNECTION MANAGEMENT, JUST USE THE INFORMATION TO RECONNECT IF YOUR CLIENT WAS OFFLINE
     * FOR TOO LONG.
     */
    DELIVER_CONNECTION_ID("DELIVER_CONNECTION_ID", "Diese Nachricht enthält ihre eindeutige Verbindungs-ID.");

    /**
     * @deprecated This is only used in the old, deprecated UpdateMessage types.
     */
    @Deprecated
    private final String messageType;
    /**
     * German default text, copied into UpdateMessage by its two-argument constructor and returned
     * by getDefaultDescription.
     */
    private final String description;

    UpdateMessageType(String messageType, String description) {
        this.messageType = messageType;
        this.description = description;
    }

    /**
     * @deprecated This is only used in the old, deprecated UpdateMessage types.
     */
    @Deprecated
    public String getMessageType() {
        // Returns the wire name given to the constant, which differs from name() for most
        // constants.
        return messageType;
    }

    /**
     * Always the fixed German text given to the constant, never a per-message description.
     */
    public String getDefaultDescription() {
        return description;
    }

}
