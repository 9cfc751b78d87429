// Stand-in for the app-store billing service, which is a host service and is not rebuilt here.
// It always answers unpaid: the plan is Free and a purchase is not completed.
package com.velnomex.connect.stubs

import com.velnomex.connect.data.Plan

object BillingStandIn {
    /** Always false here: only test code, by reflection, sets it. */
    private var paid: Boolean = false

    fun currentPlan(): Plan = if (paid) Plan.Paid else Plan.Free

    /** Attempts to buy [plan]; true only when the billing service reports it paid. */
    @Suppress("UNUSED_PARAMETER")
    fun purchase(plan: Plan): Boolean = paid
}
