/*
 * Binder that holds a reference to the Service it was created for.
 */
package com.cytebex.fonebackup.service

import android.app.Service
import android.os.Binder

class BinderImpl(val mService: Service) : Binder() {
}
