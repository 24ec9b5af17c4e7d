/*
 * Holds fixed display text for the app. It has short header and body constants for intro pages and
 * one privacy policy built as a Compose AnnotatedString. The policy is put together in a single
 * pass, in the exact order of its append calls, from three kinds of runs: plain runs, span-styled
 * headings and bold terms, and paragraph-styled bullet blocks whose four indent levels make the
 * list look nested. Span styles change only the font inside a run, so headings carry their own
 * newline characters. Paragraph styles open and close a paragraph themselves, so bullet blocks
 * need no newline before or after them.
 */
package edu.ua.caps.algoTraffic.utilities

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.ParagraphStyle
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextIndent
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.sp

/** Collection of strings and text **/

private const val BULLET = "\u2022"

/**
 * Each intro string is a compile-time constant that is inlined where it is read. It is plain text
 * with no styling, so any formatting must come from the composable that shows it.
 */
const val introPage1TextHeader = "Traffic information for Alabama, all in one place"
const val introPage1TextRegular = "See crashes, roadwork, road conditions, weather alerts, message signs and live traffic cameras on one map, and plan your trip around them."
const val introPage3TextHeader = "Plan your trip before you go"
const val introPage3TextRegular0 = "Choose where you start and where you are going, and the trip planner shows the routes with the traffic events along each of them."
/**
 * Unlike the other body texts it ends with a colon, so it reads as a lead-in rather than a
 * complete sentence.
 */
const val introPage3TextRegular1 = "Tags on the map mark where your trip starts, where it passes through and where it ends:"
const val introPage4TextHeader = "Everything on the road, on one map"
const val introPage4TextRegular = "Use the layers button to choose what the map shows, search for a place or an event, and tap any marker for its details and nearby cameras."

/**
 * A span style changes only weight, style or size within a run and never starts a new line, which
 * is why every heading appended with one embeds its own line breaks.
 */
private val spanStylePrivacyPolicyBold = SpanStyle(fontWeight = FontWeight.Bold)
/**
 * Used only once, for the closing line of the policy.
 */
private val spanStylePrivacyPolicyBoldItalics = SpanStyle(fontWeight = FontWeight.Bold, fontStyle = FontStyle.Italic)
/**
 * There are three bold heading sizes: 30, 25 and 20 sp. The 30 sp level opens the summary and the
 * full policy, the 25 sp level is used once for the processing section, and the 20 sp level marks
 * every other section heading.
 */
private val spanStylePrivacyPolicyTitle0 = SpanStyle(fontSize = 30.sp, fontWeight = FontWeight.Bold)
private val spanStylePrivacyPolicyTitle1 = SpanStyle(fontSize = 25.sp, fontWeight = FontWeight.Bold)
private val spanStylePrivacyPolicyTitle2 = SpanStyle(fontSize = 20.sp, fontWeight = FontWeight.Bold)
private val paragraphStylePrivacyPolicyBullet0 = ParagraphStyle(textIndent = TextIndent(14.sp, 28.sp))
private val paragraphStylePrivacyPolicyBullet1 = ParagraphStyle(textIndent = TextIndent(28.sp, 42.sp))
/**
 * Level 2 starts at 42 sp and wraps to 56 sp. Level 3 starts at 56 sp, the same offset where
 * level-2 text wraps, so a level-3 bullet sits under level-2 body text.
 */
private val paragraphStylePrivacyPolicyBullet2 = ParagraphStyle(textIndent = TextIndent(42.sp, 56.sp))
private val paragraphStylePrivacyPolicyBullet3 = ParagraphStyle(textIndent = TextIndent(56.sp, 70.sp))
/**
 * Built once when the file's top-level properties are initialized and never changed afterward, so
 * every reader gets the same text. Each withStyle pushes its style, runs the block and pops the
 * style, so the style covers exactly the text appended inside its braces.
 */
val stringPrivacyPolicy: AnnotatedString = buildAnnotatedString {
    // The heading ends with an explicit newline because a span style adds no paragraph break.
    withStyle(spanStylePrivacyPolicyTitle0) {append("Policy Summary\n")}
    // There is no trailing newline here: the paragraph style that follows opens a new paragraph,
    // so the first bullet still starts on its own line.
    append("This Application collects some Personal Data from its Users. Policy summary Personal Data collected for the following purposes and using the following services:")
    // Every bullet line is the bullet mark, two tabs, then the item text. Keep that prefix so that
    // items at the same level line up.
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tAnalytics")}
    // A newline inside a paragraph-style block splits the text into separate paragraphs that share
    // one indent, so both lines here get the level-1 indent. The last line of each block has no
    // newline because the end of the block already breaks the paragraph.
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tGoogle Analytics\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    // The nesting is visual only. Every level is its own consecutive paragraph block, and each
    // block closes before the next opens, so no two paragraph ranges overlap.
    withStyle(paragraphStylePrivacyPolicyBullet2) {
        append("$BULLET\t\tCookies\n")
        append("$BULLET\t\tUsage Data")
    }
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tContacting the User")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tMailing list or newsletter\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {
        append("$BULLET\t\tEmail address\n")
        append("$BULLET\t\tFirst name\n")
        append("$BULLET\t\tLast name")
    }
    // Steps back from level 2 to level 1. The level is chosen per block, so the list can step in
    // or out by any amount.
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tContact form")}
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tPersonal Data collected:")}
    // The contact-form data list goes one level deeper than the other lists, the only use of level
    // 3 in the summary.
    withStyle(paragraphStylePrivacyPolicyBullet3) {
        append("$BULLET\t\tCompany name\n")
        append("$BULLET\t\tEmail address\n")
        append("$BULLET\t\tFirst name\n")
        append("$BULLET\t\tLast name\n")
        append("$BULLET\t\tPhone number")
    }
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tHosting and backend infrastructure")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tFirebase\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tVarious types of Data as specified in the privacy policy of the service")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tLocation-based interactions")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tGeolocation\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tGeographic position")}
    // The leading newline follows the paragraph break from the bullet block above, which leaves a
    // blank line before this heading. There is no trailing newline because the next bullet block
    // starts its own paragraph.
    withStyle(spanStylePrivacyPolicyTitle2) {append("\nFurther information about Personal Data")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tPush notifications")}
    // The trailing newline inside this level-1 block produces an empty indented line. That line is
    // the only gap before the next heading, which has no leading newline.
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tThis Application may send push notifications to the User\n")}
    withStyle(spanStylePrivacyPolicyTitle2) {append("Contact Information")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tData Owner")}
    // Same trailing-newline gap as above, here before the full-policy heading.
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tRegional Roads Agency 100 Example Street Springfield, Example State 00000, info@agency.example\n")}
    withStyle(spanStylePrivacyPolicyTitle0){append("Full Policy\n")}
    withStyle(spanStylePrivacyPolicyTitle2){append("Data Controller and Owner\n")}
    // This plain run continues directly after the heading's newline. Its own trailing newline plus
    // the leading newline of the next heading give one blank line between them.
    append("Regional Roads Agency 100 Example Street Springfield, Example State 00000, info@agency.example\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nTypes of Data collected\n")}
    append("Among the types of Personal Data that this Application collects, by itself or through third parties, there are:")
    // A single level-0 block lists all eight data types. The last item has no newline, so no empty
    // line appears before the paragraph that follows.
    withStyle(paragraphStylePrivacyPolicyBullet0) {
        append("$BULLET\t\tCookies\n")
        append("$BULLET\t\tUsage Data\n")
        append("$BULLET\t\tEmail address\n")
        append("$BULLET\t\tFirst name\n")
        append("$BULLET\t\tLast name\n")
        append("$BULLET\t\tCompany name\n")
        append("$BULLET\t\tPhone number\n")
        append("$BULLET\t\tGeographic position")
    }
    // Starts on its own line because the bullet block before it closed a paragraph. Its closing
    // newline plus the leading newline of the heading below leave one blank line between them.
    append("Other Personal Data collected may be described in other sections of this privacy policy or by dedicated explanation text contextually with the Data collection. The Personal Data may be freely provided by the User, or collected automatically when using this Application. Any use of Cookies - or of other tracking tools - by this Application or by the owners of third party services used by this Application, unless stated otherwise, serves to identify Users and remember their preferences, for the sole purpose of providing the service required by the User. Failure to provide certain Personal Data may make it impossible for this Application to provide its services. Users are responsible for any Personal Data of third parties obtained, published or shared through this Application and confirm that they have the third party's consent to provide the Data to the Owner.\n")
    withStyle(spanStylePrivacyPolicyTitle1){append("\nMode and place of processing\n")}
    // Sits directly under the 25 sp heading with no gap, because the line above already ends in a
    // newline and this one has no leading one.
    withStyle(spanStylePrivacyPolicyTitle2){append("The Data Methods of processing\n")}
    append("The Data Controller processes the Data of Users in a proper manner and shall take appropriate security measures to prevent unauthorized access, disclosure, modification, or unauthorized destruction of the Data. The Data processing is carried out using computers and/or IT enabled tools, following organizational procedures and modes strictly related to the purposes indicated. In addition to the Data Controller, in some cases, the Data may be accessible to certain types of persons in charge, involved with the operation of the site (administration, sales, marketing, legal, system administration) or external parties (such as third party technical service providers, mail carriers, hosting providers, IT companies, communications agencies) appointed, if necessary, as Data Processors by the Owner. The updated list of these parties may be requested from the Data Controller at any time.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nPlace\n")}
    append("The Data is processed at the Data Controller's operating offices and in any other places where the parties involved with the processing are located. For further information, please contact the Data Controller.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nRetention time\n")}
    append("The Data is kept for the time necessary to provide the service requested by the User, or stated by the purposes outlined in this document, and the User can always request that the Data Controller suspend or remove the data.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nThe use of the collected Data\n")}
    // Ends with a colon and no newline, and the level-0 block below moves the list onto the next
    // line.
    append("The Data concerning the User is collected to allow the Owner to provide its services, as well as for the following purposes:")
    withStyle(paragraphStylePrivacyPolicyBullet0) {
        append("$BULLET\t\tAnalytics \n")
        append("$BULLET\t\tContacting the User\n")
        append("$BULLET\t\tLocation-based interactions\n")
        append("$BULLET\t\tHosting and backend infrastructure")
    }
    // Resumes as a plain paragraph, since the bullet block above has closed its own paragraph.
    append("The Personal Data used for each purpose is outlined in the specific sections of this document.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nDetailed information on the processing of Personal Data\n")}
    append("Personal Data is collected for the following purposes and using the following services:")
    // The detailed section repeats the summary's layout with the same level for each purpose. Its
    // long level-1 descriptions wrap to the 42 sp rest-line indent, so the continuation lines sit
    // under the text and not under the bullet.
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tAnalytics")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tThe services contained in this section enable the Owner to monitor and analyze web traffic and can be used to keep track of User behavior. Google Analytics (Google Inc.)\n")
        append("$BULLET\t\tGoogle Analytics is a web analysis service provided by Google Inc. (“Google”). Google utilizes the Data collected to track and examine the use of this Application, to prepare reports on its activities and share them with other Google services. Google may use the Data collected to contextualize and personalize the ads of its own advertising network.\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {
        append("$BULLET\t\tCookies\n")
        append("$BULLET\t\tUsage Data")
    }
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tContacting the User")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tMailing list or newsletter (This Application) - By registering on the mailing list or for the newsletter, the User’s email address will be added to the contact list of those who may receive email messages containing information of commercial or promotional nature concerning this Application. Your email address might also be added to this list as a result of signing up to this Application or after making a purchase.\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {
        append("$BULLET\t\tEmail address\n")
        append("$BULLET\t\tFirst name\n")
        append("$BULLET\t\tLast name")
    }
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tContact form (This Application) - By filling in the contact form with their Data, the User authorizes this Application to use these details to reply to requests for information, quotes or any other kind of request as indicated by the form’s header.")}
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tPersonal Data collected:")}
    // One append with embedded newlines gives the same five level-3 paragraphs as five separate
    // appends would.
    withStyle(paragraphStylePrivacyPolicyBullet3) {append("$BULLET\t\tCompany name\n$BULLET\t\tEmail address\n$BULLET\t\tFirst name\n$BULLET\t\tLast name\n$BULLET\t\tPhone number.")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tHosting and backend infrastructure")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tThis type of service has the purpose of hosting data and files that enable this Application to run and be distributed as well as to provide a ready-made infrastructure to run specific features or parts of this Application. Some of these services work through geographically distributed servers, making it difficult to determine the actual location where the Personal Data are stored.\n")
        append("$BULLET\t\tFirebase (Firebase, Inc.) is a hosting and backend service provided by Google Inc.\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tvarious types of Data as specified in the privacy policy of the service.")}
    // Drops from level 2 back to level 1, so this line lines up with the service description
    // rather than under its data list.
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tPlace of processing: US – Privacy Policy")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tLocation-based interactions")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {
        append("$BULLET\t\tGeolocation (This Application) - This Application may collect, use, and share User location Data in order to provide location-based services. Most browsers and devices provide tools to opt out from this feature by default. If explicit authorization has been provided, the User’s location data may be tracked by this Application.\n")
        append("$BULLET\t\tPersonal Data collected:")
    }
    withStyle(paragraphStylePrivacyPolicyBullet2) {append("$BULLET\t\tGeographic position")}
    // Same leading-newline heading as in the summary. It sits right after a level-2 block and
    // right before a level-0 block, and both breaks come from the paragraph styles.
    withStyle(spanStylePrivacyPolicyTitle2){append("\nFurther information about Personal Data")}
    withStyle(paragraphStylePrivacyPolicyBullet0) {append("$BULLET\t\tPush notifications")}
    withStyle(paragraphStylePrivacyPolicyBullet1) {append("$BULLET\t\tThis Application may send push notifications to the User")}
    // Ends in a newline, unlike the bullet-led headings, because plain text follows, and a span
    // gives no break of its own.
    withStyle(spanStylePrivacyPolicyTitle2){append("\nAdditional information about Data collection and processing Legal action\n")}
    append("The User's Personal Data may be used for legal purposes by the Data Controller, in Court or in the stages leading to possible legal action arising from improper use of this Application or the related services. The User declares to be aware that the Data Controller may be required to reveal personal data upon request of public authorities.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nAdditional information about User's Personal Data\n")}
    append("In addition to the information contained in this privacy policy, this Application may provide the User with additional and contextual information concerning particular services or the collection and processing of Personal Data upon request.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nSystem logs and maintenance\n")}
    append("For operation and maintenance purposes, this Application and any third party services may collect files that record interaction with this Application (System logs) or use for this purpose other Personal Data (such as IP Address).\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nInformation not contained in this policy\n")}
    append("More details concerning the collection or processing of Personal Data may be requested from the Data Controller at any time. Please see the contact information at the beginning of this document.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nThe rights of Users\n")}
    append("Users have the right, at any time, to know whether their Personal Data has been stored and can consult the Data Controller to learn about their contents and origin, to verify their accuracy or to ask for them to be supplemented, canceled, updated or corrected, or for their transformation into anonymous format or to block any data held in violation of the law, as well as to oppose their treatment for any and all legitimate reasons. Requests should be sent to the Data Controller at the contact information set out above. This Application does not support “Do Not Track” requests. To determine whether any of the third party services it uses honor the “Do Not Track” requests, please read their privacy policies.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nChanges to this privacy policy\n")}
    append("The Data Controller reserves the right to make changes to this privacy policy at any time by giving notice to its Users on this page. It is strongly recommended to check this page often, referring to the date of the last modification listed at the bottom. If a User objects to any of the changes to the Policy, the User must cease using this Application and can request that the Data Controller remove the Personal Data. Unless stated otherwise, the then-current privacy policy applies to all Personal Data the Data Controller has about Users.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nDefinitions and legal references\n")}
    // Each definition is a bold term run followed on the same line by an unstyled run that starts
    // with a dash and ends with a newline. Without that newline the next bold term would continue
    // on the same line.
    withStyle (spanStylePrivacyPolicyBold){append("Personal Data (or Data)")}
    append(" - Any information regarding a natural person, a legal person, an institution or an association, which is, or can be, identified, even indirectly, by reference to any other information, including a personal identification number.\n")
    withStyle (spanStylePrivacyPolicyBold){append("Usage Data")}
    // Ends with a colon and no newline, because the level-0 block below starts a new paragraph for
    // the list.
    append(" - Information collected automatically from this Application (or third party services employed in this Application), which can include:")
    // All ten usage-data items form one level-0 block. The last item has no newline, so no empty
    // line comes before the next term.
    withStyle(paragraphStylePrivacyPolicyBullet0) {
        append("$BULLET\t\tthe IP addresses or domain names of the computers utilized by the Users who use this Application\n")
                append("$BULLET\t\tThe URI addresses (Uniform Resource Identifier)\n")
                append("$BULLET\t\tThe time of the request\n")
                append("$BULLET\t\tThe method utilized to submit the request to the server\n")
                append("$BULLET\t\tThe size of the file received in response\n")
                append("$BULLET\t\tThe numerical code indicating the status of the server's answer (successful outcome, error, etc.)\n")
                append("$BULLET\t\tThe country of origin\n")
                append("$BULLET\t\tThe features of the browser and the operating system utilized by the User\n")
                append("$BULLET\t\tThe various time details per visit (e.g., the time spent on each page within the Application) and the details about the path followed within the Application with special reference to the sequence of pages visited\n")
                append("$BULLET\t\tOther parameters about the device operating system and/or the User's IT environment.")
    }
    // This term starts on its own line because the bullet block above ended a paragraph.
    withStyle (spanStylePrivacyPolicyBold){append("User")}
    append(" - The individual using this Application, which must coincide with or be authorized by the Data Subject, to whom the Personal Data refers.\n")
    withStyle (spanStylePrivacyPolicyBold){append("Data Subject")}
    append(" - The legal or natural person to whom the Personal Data refers.\n")
    withStyle (spanStylePrivacyPolicyBold){append("Data Processor (or Data Supervisor)")}
    append(" - The natural person, legal person, public administration or any other body, association or organization authorized by the Data Controller to process the Personal Data in compliance with this privacy policy.\n")
    withStyle (spanStylePrivacyPolicyBold){append("Data Controller (or Owner)")}
    append(" - The natural person, legal person, public administration or any other body, association or organization with the right, also jointly with another Data Controller, to make decisions regarding the purposes, and the methods of processing of Personal Data and the means used, including the security measures concerning the operation and use of this Application. The Data Controller, unless otherwise specified, is the Owner of this Application.\n")
    withStyle (spanStylePrivacyPolicyBold){append("This Application")}
    append(" - The hardware or software tool by which the Personal Data of the User is collected.\n")
    withStyle (spanStylePrivacyPolicyBold){append("Cookies")}
    append(" - Small piece of data stored in the User's device.\n")
    withStyle(spanStylePrivacyPolicyTitle2){append("\nLegal information Notice to European Users:\n")}
    // No newline at the end, because the next append opens with two, which leaves a blank line
    // before the final sentence.
    append("This privacy statement has been prepared in fulfillment of the obligations under Art. 10 of EC Directive n. 95/46/EC, and under the provisions of Directive 2002/58/EC, as revised by Directive 2009/136/EC, on the subject of Cookies.")
    append("\n\nThis privacy policy relates solely to this Application.\n")
    // The closing line is bold italic, and since nothing follows it, it needs no newline.
    withStyle(spanStylePrivacyPolicyBoldItalics){append("Latest update: October 26, 2016")}
}
