/*
 * Renders one subscription plan page whose image, name, period, intro or discount line and price
 * all follow planType. planType is set on the instance before its view is built and survives
 * recreation through the saved-state bundle. Every price except the monthly one comes from
 * App.instance.billingManager.getPrice. The monthly page shows the monthly product's introductory
 * price, read from billingManager.purchases and cached in billingManager.settings. Both the
 * monthly price and the intro text carry an asterisk, which ties the price to the intro line.
 */
package com.gd.aiwnext.deal.Pro

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import butterknife.BindView
import butterknife.ButterKnife
import com.gd.aiwnext.deal.App
import com.gd.aiwnext.deal.R

class ProFragment : Fragment() {

    /**
     * ButterKnife.bind fills these in onCreateView, and none of them is usable before that call.
     */
    @BindView(R.id.planImage) lateinit var planImage: ImageView
    @BindView(R.id.planName) lateinit var planName: TextView
    @BindView(R.id.periodText) lateinit var periodText: TextView
    @BindView(R.id.introDescription) lateinit var introDescription: LinearLayout
    @BindView(R.id.introText) lateinit var introText: TextView
    @BindView(R.id.introValue) lateinit var introValue: TextView
    @BindView(R.id.discount) lateinit var discount: TextView
    @BindView(R.id.proPrice) lateinit var proPrice: TextView

    // 1 = basic (monthly), 2 = standard (six months), anything else = premium (yearly)
    @JvmField var planType: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A page restored by the pager keeps its plan
        if (savedInstanceState != null) planType = savedInstanceState.getInt("planType", planType)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // This key must match the one onCreate reads back.
        outState.putInt("planType", planType)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.pro_page, container, false)
        ButterKnife.bind(this, view)

        // The default planType 0 falls to every else branch here and below, giving the one_year
        // image, the premium name and the per-year period.
        planImage.setImageDrawable(
            resources.getDrawable(
                when(planType) {
                    2 -> R.drawable.six_months
                    1 -> R.drawable.one_month
                    else -> R.drawable.one_year
                }
            )
        )

        planName.text = resources.getString(
            when(planType) {
                2 -> R.string.StandardPlan
                1 -> R.string.BasicPlan
                else -> R.string.PremiumPlan
            }
        )

        periodText.text = resources.getString(
            when(planType) {
                2 -> R.string.PerSixMonths
                1 -> R.string.PerMonth
                else -> R.string.PerYear
            }
        )

        // For planType 1 the intro line is "*" followed by the First3months text. Its value is
        // getPrice(1) joined straight to the PerMonth string with no separator. INVISIBLE keeps
        // the discount's space in the layout.
        if (planType == 1) {
            introText.text = StringBuilder("*")
                .append(resources.getString(R.string.First3months)).toString()

            introValue.text =  App.instance.billingManager.getPrice(planType)+resources.getString(R.string.PerMonth)

            discount.visibility = View.INVISIBLE
        } else {
            // GONE removes the intro row from the layout. The discount text is the Save string
            // plus " 25%" for planType 2, or " 40%" for any other value.
            introDescription.visibility = View.GONE
            discount.text = StringBuilder()
                .append(resources.getString(R.string.Save))
                .append(
                    when(planType) {
                        2 -> " 25%"
                        else -> " 40%"
                    }
                )
                .toString()
        }

        // The monthly plan shows the introductory price of the monthly product. Each lookup caches
        // it under LAST_INTRODUCTORY_PRICE so it can still be shown when purchases is empty or lacks it. "$1"
        // is used only if nothing was ever cached.
        val price = when(planType) {
            1 -> {
                with(App.instance.billingManager) {
                    if (purchases.isNotEmpty()) {
                        // find returns null when no purchase has the monthly sku, and the elvis
                        // then falls back to the cached price. A match overwrites the cache each
                        // time the view is created.
                        purchases.find {
                            it.sku == "com.gd.aiwnext.deal.monthly"
                        }?.let {
                            settings.put("LAST_INTRODUCTORY_PRICE", it.introductoryPrice)

                            it.introductoryPrice
                        } ?: settings.get("LAST_INTRODUCTORY_PRICE", "$1")
                    } else {
                        settings.get("LAST_INTRODUCTORY_PRICE", "$1")
                    }
                }
            }
            else -> with(App.instance.billingManager) { getPrice(planType) }
        }

        proPrice.text = price

        // Only the monthly price gets the trailing asterisk, so the fallback "$1" shows as "$1*".
        if (planType == 1) {
            proPrice.text = StringBuilder().append(proPrice.text.toString()).append("*").toString()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
