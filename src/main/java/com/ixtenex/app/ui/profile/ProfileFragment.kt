package com.ixtenex.app.ui.profile

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.ixtenex.app.IxteNexApp
import com.ixtenex.app.R
import com.ixtenex.app.data.api.RetrofitClient
import com.ixtenex.app.databinding.FragmentProfileBinding
import com.ixtenex.app.ui.account.RegisterActivity
import com.ixtenex.app.util.AppEvents
import com.ixtenex.app.util.AppUpdateChecker
import com.ixtenex.app.util.BiometricHelper
import kotlinx.coroutines.launch

/** Profile: the user and balance, App Lock, App Update and Logout. */
class ProfileFragment : Fragment() {
    private var binding: FragmentProfileBinding? = null
    private val prefs get() = IxteNexApp.instance.prefs

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FragmentProfileBinding.inflate(inflater, container, false).also { binding = it }.root

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val b = binding ?: return
        val name = prefs.userName.orEmpty()
        b.tvName.text = name
        b.tvMobile.text = prefs.userMobile.orEmpty()
        b.tvAvatar.text = name.take(1).uppercase()
        b.tvBal.text = prefs.balanceText
        showLockState()
        b.tileAppUpdate.tvTileTitle.setText(R.string.profile_app_update)
        b.tileLogout.tvTileTitle.setText(R.string.profile_logout)
        b.tileAppLock.root.setOnClickListener { toggleLock() }
        b.tileAppUpdate.root.setOnClickListener {
            AppUpdateChecker.check(requireActivity(), viewLifecycleOwner.lifecycleScope)
        }
        b.tileLogout.root.setOnClickListener { logout() }
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                AppEvents.walletChanged.collect { binding?.tvBal?.text = prefs.balanceText }
            }
        }
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    private fun showLockState() {
        binding?.tileAppLock?.tvTileTitle?.setText(
            if (prefs.biometricLockEnabled) R.string.profile_app_lock_on else R.string.profile_app_lock_off
        )
    }

    private fun toggleLock() {
        val activity = requireActivity()
        if (!BiometricHelper.canAuthenticate(activity)) {
            Toast.makeText(activity, R.string.profile_biometric_unavailable, Toast.LENGTH_SHORT).show()
            return
        }
        BiometricHelper.show(
            activity,
            getString(R.string.app_lock),
            getString(R.string.biometric_confirm),
            {
                prefs.biometricLockEnabled = !prefs.biometricLockEnabled
                showLockState()
            },
            { Toast.makeText(activity, it, Toast.LENGTH_SHORT).show() }
        )
    }

    private fun logout() {
        prefs.clearSession()
        RetrofitClient.reset()
        startActivity(
            Intent(requireContext(), RegisterActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        )
        requireActivity().finish()
    }
}
