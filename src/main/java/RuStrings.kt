/**
 * Supplies the Russian text for every entry of AppStrings as one shared singleton, so callers
 * choose the language by choosing which object they read from. Most entries are fixed strings; the
 * functions build their text with Kotlin string templates, placing an argument such as a count,
 * version, code or reason into a fixed Russian phrase, e.g. autoReconnectCountdown(5) gives
 * "Автоподключение через 5...". A null reason is written by the template as the text "null".
 * tariffDetailActive turns its Boolean into "да" or "нет". No entry reads or changes state, so
 * callers may use them in any order.
 */
object RuStrings : AppStrings {
    override val welcomeTitle = "Ваше соединение защищено."
    override val startUsing = "Начать пользоваться"
    override val loginWithCode = "Войти по коду"
    override val enterCodeTitle = "Введите код"
    override val loginButton = "Войти"
    override val back = "Назад"
    override val debug = "Debug"
    override val checkingCode = "Проверка кода..."
    override val creatingAccount = "Создание аккаунта..."
    override val noServersAvailable = "Нет доступных серверов"

    override fun failedToStart(reason: String?) = "Не удалось начать: $reason"
    override fun failedToLogin(reason: String?) = "Не удалось войти: $reason"

    override val accessCodeTitle = "Ваш код доступа"
    override val accessCodeBody =
        "Это единственный способ зайти с другого устройства или " +
            "восстановить доступ после переустановки. " +
            "Он сохранён на этом устройстве (Настройки → Мой код), " +
            "но стоит сохранить его и отдельно — сфотографируйте или скопируйте сейчас."
    override val copy = "Скопировать"
    override val close = "Закрыть"
    override val errorTitle = "Ошибка"
    override val ok = "OK"
    override val messageTitle = "Сообщение"
    override val cancel = "Отмена"

    override val deviceLimitTitle = "Достигнут лимит устройств"
    override val deviceLimitMessage =
        "На вашем тарифе нет свободного места для устройств, " +
            "а это устройство сейчас не активно. Оставить только это устройство?"
    override val deviceLimitConfirm = "Оставить только это устройство"
    override fun failedToClaimSlot(reason: String?) =
        "Не удалось освободить слот: $reason"

    override val logOut = "Выйти"
    override val myCode = "Мой код"
    override val devicesButton = "Устройства"
    override val sitesButton = "Сайты"
    override val settingsButton = "Настройки"
    override val exit = "Закрыть"
    override fun autoReconnectCountdown(seconds: Int) = "Автоподключение через $seconds..."
    override val updatingRoutes = "Обновление маршрутов — подождите"
    override val myDevicesTitle = "Мои устройства"
    override val loading = "Загрузка..."
    override fun failedToLoadDevices(reason: String?) = "Не удалось загрузить: $reason"
    override val noDevices = "Устройств нет"
    override val noDeviceName = "Без имени"
    override val thisDeviceSuffix = " (этот)"
    override val notAuthorized = "Не авторизован"
    override val mySitesTitle = "Мои сайты"
    override val noSites = "Сайтов нет"
    override val addSiteButton = "Добавить"
    override val deleteSite = "Удалить"
    override fun failedToLoadSites(reason: String?) = "Не удалось загрузить: $reason"
    override fun failedToAddSite(reason: String?) = "Не удалось добавить: $reason"
    override val sitesModeLabel = "Режим"
    override val sitesModeOnlyThese = "Белый список"
    override val sitesModeAllExceptThese = "Чёрный список"
    override val settingsTitle = "Настройки"
    override val autostartLabel = "Автозапуск при входе в систему"
    override val openSystemVpnSettings = "Открыть системные настройки VPN"
    override val systemVpnSettingsHint =
        "Там: «Always-on VPN» — Android сам держит туннель поднятым; " +
            "отдельный переключатель «Block connections without VPN» — " +
            "блокирует весь трафик, пока туннель не работает."
    override val profileTitle = "Профиль"
    override val batteryOptTitle = "Разрешите работу в фоне"
    override val batteryOptBody =
        "Чтобы VPN не отключался, когда экран выключен или после " +
            "перезагрузки телефона, разрешите приложению работать без " +
            "ограничений по энергосбережению.\n\n" +
            "На следующем экране выберите «Без ограничений»."
    override val batteryOptContinue = "Продолжить"
    override val batteryOptNotNow = "Не сейчас"
    override val networkSettingsButton = "Сеть"
    override val networkSettingsTitle = "Настройки сети"
    override val ipv6LeakProtectionLabel = "Защита от IPv6-утечки"
    override val enabledLabel = "Включено"
    override val checkingLabel = "Проверка…"
    override val disabledLabel = "Не активна"
    override val notConnectedLabel = "Не подключено"
    override val activeServersLabel = "Используемые VPN-серверы"
    override fun tariffLabel(label: String) = "Тариф: $label"
    override val tariffDetailsTitle = "О тарифе"
    override fun tariffDetailType(type: String) = "Тип: $type"
    override fun tariffDetailActive(active: Boolean) = "Активен: ${if (active) "да" else "нет"}"
    override fun tariffDetailEndAt(endAt: String) = "Окончание: $endAt"
    override fun tariffDetailLockAt(lockAt: String) = "Блокировка: $lockAt"
    override fun updateAvailable(version: String) = "Доступна версия $version"
    override val updateDownloading = "Скачивание обновления…"
    override val updateVerifying = "Проверка…"
    override val updateInstalling = "Установка…"
    override val updateInstalledRestart = "Обновлено — нажмите для перезапуска"
    override val upToDateLabel = "У вас последняя версия"
    override fun cannotUpdateReason(reason: String?) = "Не удалось обновить: $reason"

    override val modeSmart = "Умный"
    override val modeByList = "По списку"
    override val modeFull = "Полный"
    override val modeSmartDescription = "Умный режим работы сервиса. Все сайты работают по внутренним алгоритмам максимально наилучшим образом."
    override val modeByListDescription = "Белый список — только эти сайты через VPN. Чёрный — все, кроме них."
    override val modeFullDescription = "Весь трафик идёт через VPN, без исключений."
    override val modeSmartDetails =
        "Умный режим работы сервиса — все сайты обрабатываются по внутренним алгоритмам, для каждого подбирается максимально наилучший способ подключения."
    override val modeByListDetails =
        "Вы сами выбираете сайты в разделе «Сайты», затем — белый или чёрный список. " +
            "Белый список: через VPN идут только эти сайты, всё остальное — напрямую. " +
            "Чёрный список: через VPN идёт всё, КРОМЕ этих сайтов — они напрямую, всё остальное через туннель."
    override val modeFullDetails =
        "Весь трафик устройства идёт через VPN, без исключений. " +
            "Максимальная защита, но может быть медленнее."
    override fun yourCountryLabel(country: String) = "Ваша страна: $country"

    override val captionDisconnected = "Нажмите, чтобы подключиться."
    override val captionConnecting = "Устанавливаем туннель…"
    override val captionConnected = "Соединение установлено."
    override fun connectAttemptSuffix(attempt: Int, max: Int) = "(попытка $attempt из $max)"
    override fun apparentIpLabel(ip: String) = "Ваш IP: $ip"
    override val statusDisconnected = "Отключено"
    override val statusConnecting = "Подключение..."
    override fun statusConnected(handle: Int) = "Подключено"
    override val statusDisconnecting = "Отключение..."
    override val statusSearchingServer = "Ищем сервер..."
    override val statusNoInternet = "Ищем интернет..."
    override fun statusInterfaceFailed(rc: Int) = "Не удалось создать интерфейс (rc=$rc)"
    override fun statusVpnFailed(rc: Int) = "Не удалось запустить VPN (rc=$rc)"
    override val cannotConnectServerNotResponding = "Не удалось подключиться: сервер не отвечает"
    override fun cannotConnectReason(reason: String?) = "Не удалось подключиться: $reason"
    override fun cannotDisconnectReason(reason: String?) = "Не удалось отключиться: $reason"
    override fun cannotStartServiceReason(reason: String?) = "Не удалось запустить службу VPN: $reason"

    override val serverNotResponding = "Сервер не отвечает"
    override val cannotConnectToServer = "Не удалось подключиться к серверу"
    override fun serverError(code: Int) = "Ошибка сервера ($code)"
    override val unparseableResponse = "Некорректный ответ сервера"
    override val unexpectedError = "Непредвиденная ошибка"

    override val trayShowHide = "Показать/Скрыть"
    override val trayConnect = "Подключиться"
    override val trayDisconnect = "Отключиться"
}
