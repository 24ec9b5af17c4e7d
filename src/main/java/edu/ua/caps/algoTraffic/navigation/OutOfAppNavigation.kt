/*
 * Opens screens outside the app from any Context: a web page, this app's settings page, a store
 * listing, an email composer or the phone dialer. Each companion function builds one implicit
 * Intent and starts it through ContextCompat.startActivity with no options Bundle. Any exception,
 * such as no installed app handling the intent, becomes the same short generic toast. The
 * functions share no state and need no call order.
 */
package edu.ua.caps.algoTraffic.navigation

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.widget.Toast

import androidx.core.content.ContextCompat.startActivity

class OutOfAppNavigation {

    companion object {

        fun goToWebsite(context: Context, url: String) {
            try {
                // Uri.parse does not validate the url, so a bad value fails only at launch, which
                // is inside the try.
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse(url))
                startActivity(context, intent, null)
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
            }
        }

        fun goToAppSettings(context: Context) {
            try {

                // Uri.fromParts builds "package:" plus this app's package name, which tells the
                // details screen which app to show.
                val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    .setData(Uri.fromParts("package", context.packageName, null))
                // This flag lets the settings screen start from a non-Activity Context, such as
                // the application context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                startActivity(context, intent, null)
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
            }
        }

        fun goToPlayStore(context: Context, url: String) {
            try {
                // The argument is appended as the id query value, so it should be a package id:
                // "com.example.app" gives ...details?id=com.example.app.
                val action = "https://play.google.com/store/apps/details?id="
                val intent = Intent(Intent.ACTION_VIEW).setData(Uri.parse("$action$url"))
                startActivity(context, intent, null)
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
            }
        }

        fun goToEmailAddress(context: Context, emailAddress: String) {
            try {
                val action = "mailto:"
                // ACTION_SENDTO with a mailto: URI limits handlers to email apps, and the
                // recipient comes from the URI itself.
                val intent = Intent(Intent.ACTION_SENDTO).setData(Uri.parse("$action$emailAddress"))
                    .putExtra(Intent.EXTRA_EMAIL, "")
                    .putExtra(Intent.EXTRA_SUBJECT, "")
                startActivity(context, intent, null)
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
            }
        }

        fun goToPhone(context: Context, phoneNumber: String) {
            try {
                val action = "tel:"
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no call
                // permission and the user must press call.
                val intent = Intent(Intent.ACTION_DIAL).setData(Uri.parse("$action$phoneNumber"))
                startActivity(context, intent, null)
            } catch (e: Exception) {
                Toast.makeText(context, "Something went wrong.", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
