/*
 * Turns a notification's package name, title and text into a PaymentDetails for an incoming
 * payment, or returns null for anything else. The title and text are joined, then checked in a
 * fixed order: the package name picks a display label, keyword tests accept only credits with no
 * debit wording, a currency regex takes the amount, and two optional regexes fill in the sender
 * and note. If any step before the sender fails, the result is null. Sender and note fall back to
 * defaults. For example, "Rs. 1,250.50" yields the amount "1250.50", taken from whichever group
 * captured it with the commas removed.
 */
package com.alnetra.streamalerts

object PaymentParser {

    // Regex for amounts: handles ₹, Rs, Rs., INR, etc.
    private val amountRegex = Regex("""(?:(?:₹|Rs\.?|INR)\s*([\d,]+(?:\.\d{1,2})?)|([\d,]+(?:\.\d{1,2})?)\s*(?:₹|Rs\.?|INR))""", RegexOption.IGNORE_CASE)

    /**
     * Parses the title and text of a notification to identify if it's a valid credit donation/payment.
     */
    fun parse(packageName: String, title: String?, text: String?): PaymentDetails? {
        // A missing title or text becomes empty, so either one alone still parses: a null title
        // with text "Rs 50 received" gives "Rs 50 received" after trim.
        val fullContent = "${title ?: ""} ${text ?: ""}".trim()
        if (fullContent.isEmpty()) return null

        // 1. Detect App / Channel name
        val appName = when {
            // Branches run top to bottom on the lowercased package name, so the first substring
            // hit wins and a package matching two entries gets the earlier label.
            packageName.lowercase().contains("phonepe") -> "PhonePe"
            packageName.lowercase().contains("paisa") || packageName.lowercase().contains("gpay") || packageName.lowercase().contains("google.android.apps.wallet") -> "Google Pay"
            packageName.lowercase().contains("paytm") -> "Paytm"
            packageName.lowercase().contains("bhim") || packageName.lowercase().contains("upiapp") -> "BHIM"
            packageName.lowercase().contains("bharatpe") -> "BharatPe"
            packageName.lowercase().contains("dreamplug") || packageName.lowercase().contains("cred") -> "CRED"
            // This branch also needs "upi" in the text, so other notifications from this package
            // fall through to the later branches.
            packageName.lowercase().contains("amazon") && (fullContent.contains("upi", ignoreCase = true)) -> "Amazon Pay"
            packageName.lowercase().contains("mobikwik") -> "MobiKwik"
            packageName.lowercase().contains("tatadigital") -> "Tata Neu"
            packageName.lowercase().contains("sbi") || packageName.lowercase().contains("yono") -> "SBI"
            packageName.lowercase().contains("hdfc") || packageName.lowercase().contains("payzapp") -> "HDFC Bank"
            packageName.lowercase().contains("icici") || packageName.lowercase().contains("imobile") -> "ICICI Bank"
            packageName.lowercase().contains("axis") -> "Axis Bank"
            packageName.lowercase().contains("kotak") -> "Kotak Bank"
            // Packages not listed above are labelled "UPI" only when their text mentions UPI, or
            // says "received" next to a rupee sign or "rs". Otherwise the whole parse returns
            // null.
            fullContent.contains("upi", ignoreCase = true) -> "UPI"
            fullContent.contains("received", ignoreCase = true) && (fullContent.contains("₹") || fullContent.contains("rs", ignoreCase = true)) -> "UPI"
            else -> return null // Noise from non-payment apps
        }

        // 2. Verify if it's a CREDIT (money received) and not DEBIT (money sent)
        val isCredit = (fullContent.contains("received", ignoreCase = true) ||
                fullContent.contains("credited", ignoreCase = true) ||
                fullContent.contains("money received", ignoreCase = true) ||
                fullContent.contains("sent you", ignoreCase = true) ||
                fullContent.contains("paid you", ignoreCase = true) ||
                fullContent.contains("payment of", ignoreCase = true) ||
                fullContent.contains("payment received", ignoreCase = true) ||
                fullContent.contains("donat", ignoreCase = true) ||
                fullContent.contains("tip", ignoreCase = true) ||
                fullContent.contains("support", ignoreCase = true) ||
                fullContent.contains("transferred to you", ignoreCase = true)) &&
                !(fullContent.contains("debited", ignoreCase = true) ||
                fullContent.contains("sent to", ignoreCase = true) ||
                fullContent.contains("paid to", ignoreCase = true) ||
                fullContent.contains(Regex("(?i)transferred to(?! you)")))

        // A credit needs at least one receive keyword and no debit keyword. "₹100 received from
        // Ravi" passes, but "₹100 paid to Ravi, received" fails because "paid to" vetoes it. The
        // lookahead keeps "transferred to you" from counting as a debit.
        if (!isCredit) return null

        // 3. Extract amount
        val amtMatch = amountRegex.find(fullContent) ?: return null
        // The first non-empty group is our amount
        val amount = (amtMatch.groupValues[1].takeIf { it.isNotEmpty() } ?: amtMatch.groupValues[2])
            .replace(",", "")

        // 4. Extract Sender Name
        var sender = "Supporter"
        
        // Try matching "by Name" or "from Name" or "Name sent you"
        val fromRegex = Regex("""(?:from|by)\s+([A-Za-z\s]+?)(?:\s+(?:on|via|ref|using|for)|\.|$)""", RegexOption.IGNORE_CASE)
        // Takes the shortest run of letters and spaces after "from" or "by", ending at " on", "
        // via", " ref", " using", " for", a period or the end. "received ₹50 from Ravi Kumar via
        // UPI" gives "Ravi Kumar".
        val fromMatch = fromRegex.find(fullContent)
        if (fromMatch != null) {
            val potentialName = fromMatch.groupValues[1].trim()
            // A name that is too long or equals "upi" is rejected and leaves "Supporter". The
            // start-of-text pattern below runs only when there is no from/by match at all, not
            // when a match is rejected.
            if (potentialName.isNotEmpty() && potentialName.length <= 30 && !potentialName.equals("upi", ignoreCase = true)) {
                sender = potentialName
            }
        } else {
            // Check starting of text like "Ravi sent you"
            val nameStartMatch = Regex("""^([A-Za-z\s]{2,25})\s+(?:sent you|paid you|donated|tipped)""", RegexOption.IGNORE_CASE).find(fullContent)
            if (nameStartMatch != null) {
                val pName = nameStartMatch.groupValues[1].trim()
                if (pName.isNotEmpty() && pName.length <= 30) {
                    sender = pName
                }
            }
        }

        // 5. Extract Note / Message
        var note = ""
        // Captures text after "for", "note", "msg" or "message" plus a colon or whitespace,
        // containing no period, up to ref/txn/via, a period or the end. "for stream tip. Ref 123"
        // gives "stream tip".
        val noteRegex = Regex("""(?:for|note|msg|message)[:\s]+([^.]+?)(?:\s+(?:ref|txn|via)|\.|$)""", RegexOption.IGNORE_CASE)
        val noteMatch = noteRegex.find(fullContent)
        if (noteMatch != null) {
            note = noteMatch.groupValues[1].trim()
        }

        // The amount stays a string without commas, and the note is empty when nothing matched.
        return PaymentDetails(
            appName = appName,
            amount = amount,
            senderName = sender,
            note = note
        )
    }
}
